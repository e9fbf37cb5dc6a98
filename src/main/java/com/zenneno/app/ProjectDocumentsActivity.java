/*
 * Lists a project's documents from Firebase and lets the user search, select, delete, download and
 * open them, and upload new PDFs picked on the device. onCreate builds a child listener, onStart
 * attaches it and onStop detaches it. Each added child goes into documentsList unless its id is
 * already there, and the adapter is created only when that list first holds a document. Opening a
 * document downloads it from Firebase Storage to a temp file and hands it to a PDF viewer through
 * a FileProvider. The expired field gates uploads; it is read from the intent and then refreshed
 * from the database.
 */
package com.zenneno.app;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.app.common.ui.BottomSheet;
import com.zenneno.app.common.ui.CrafterActivity;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.common.ui.SecureActivity;
import com.zenneno.app.firebaseModels.ChildEventListenerAdapter;
import com.zenneno.app.firebaseModels.FirebaseListenerTracker;
import com.zenneno.app.firebaseModels.FirebaseStorageUtility;
import com.zenneno.app.firebaseModels.OnDataReceivedListener;
import com.zenneno.app.firebaseModels.ProjectFile;
import com.zenneno.app.firebaseModels.ProjectFilesModel;
import com.zenneno.app.firebaseModels.ProjectsModel;
import com.zenneno.app.model.ProjectData;
import com.zenneno.app.model.ProjectMeta;
import com.zenneno.app.util.TypefaceUtil;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Serves as its own click listener for the toolbar and options-card views, and as the adapter's
 * DocumentActionListener for per-item selection, taps and more-button events.
 */
public class ProjectDocumentsActivity extends CrafterActivity implements
        ProjectDocumentsRVAdapter.DocumentActionListener,
        View.OnClickListener {

    private static final int ACTIVITY_CHOOSE_FILE = 101;
    private Toolbar toolbar;
    private TextView title;
    private TextView moreIcon;
    private ImageButton backIcon;
    RecyclerView documentsRV;
    ProjectDocumentsRVAdapter rvAdavpter;
    EditText searchEditText;
    ArrayList<ProjectFile> documentsList;
    ArrayList<ProjectFile> filteredList;

    View documentOptionsCard;
    TextView deleteOption;
    TextView copyOption;
    TextView downloadOption;
    TextView closeOption;
    RelativeLayout noDocumentsLayout;
    private TextView newDocUpload;
    /**
     * Request code for the file picker; onActivityResult only handles results that carry this
     * code.
     */
    private static final int PICKFILE_REQUEST_CODE = 100;
    private static final int READ_REQUEST_CODE = 42;
    /**
     * Request code for the storage write permission; onRequestPermissionsResult does not compare
     * it and checks the permission again itself.
     */
    private int WRITE_EXTERNAL_STORAGE_PERMISSION = 100;
    /**
     * Created in getDocumentsOneByOne during onCreate, attached in onStart and removed in onStop,
     * so the same instance must reach both calls.
     */
    ChildEventListener documentListListener;
    /**
     * The document that was waiting on the permission answer, kept so that showDocument can be
     * retried from onRequestPermissionsResult.
     */
    ProjectFile clickedFile;
    /**
     * Days left on the project. A negative value means expired and blocks uploads, and a value
     * below -7 also closes the screen after the expired dialog.
     */
    private int expired;
    ProjectMeta projectMeta;

    /**
     * Set in onCreate and cleared in onDestroy; the child listener ignores events while it is
     * false. Because the field is static, all instances of this activity share it.
     */
    public static boolean isShowing = false;

    /**
     * Passed to ProjectsModel.getProject and, in onDestroy, to
     * FirebaseListenerTracker.killThemAll, so both calls use the same key.
     */
    public static final String ACTIVITY_ID = "ProjectDocumentsActivity";
    public static final int SELECT_FILE = 2;

    /**
     * The document whose bottom sheet is open; the delete confirmation and the download both act
     * on it.
     */
    ProjectFile clickedDocument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_documents);
        isShowing = true;
        // The project arrives as a serialized string extra, and its days left give the first value
        // of expired until the fetched project data replaces it.
        projectMeta = ProjectMeta.newInstance(getIntent().getStringExtra("projectMeta"));
        expired = projectMeta.getDaysLeftInt();
        newDocUpload = (TextView) findViewById(R.id.new_add_document);
        newDocUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An expired project shows the dialog instead of the file picker.
                if (expired < 0) {
                    showExpiredDialog();
                } else {
                    openNewDocUpload();
                }
            }
        });
        // initRecyclerView calls getDocumentsOneByOne, which creates documentListListener; this
        // has to happen here, before onStart attaches the listener.
        initToolbar();
        setupSearchView();
        initRecyclerView();
        initDocumentOptions();
        // Refreshes expired from the database, and closes the screen if no project comes back.
        getProjectDataAndTakeAction(projectMeta.id);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.documents_toolbar);
        setSupportActionBar(toolbar);
        SecureActivity.makeActivitySecure(this);
        title = (TextView) toolbar.findViewById(R.id.title);
        title.setText("Documents");
        TypefaceUtil.applyRobotoFont(title, this);
        backIcon = (ImageButton) toolbar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        moreIcon = (TextView) toolbar.findViewById(R.id.ic_more);
        moreIcon.setVisibility(View.GONE);
    }

    private void setupSearchView() {
        searchEditText = (EditText) findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters on every text change through the adapter's Filter.
                setRecyclerViewFilter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initRecyclerView() {
        documentsRV = (RecyclerView) findViewById(R.id.documents_list_view);
        noDocumentsLayout = (RelativeLayout) findViewById(R.id.no_documents_layout);
        // Starts empty; documents arrive through the child listener once onStart attaches it.
        documentsList = new ArrayList<ProjectFile>();
        getDocumentsOneByOne();
    }

    private void setRecyclerViewFilter(CharSequence query) {
        // Before the first document has loaded there is no list to filter.
        if (rvAdavpter != null) {
            rvAdavpter.getFilter().filter(query);
        }
    }

    private void createDummyContent() {
        documentsList = new ArrayList<>();
    }


    private void initDocumentOptions() {
        documentOptionsCard = findViewById(R.id.document_options_card);
        // Stays hidden until at least one document is checked; see onDocumentSelected.
        documentOptionsCard.setVisibility(View.GONE);
        deleteOption = (TextView) findViewById(R.id.document_delete_view);
        copyOption = (TextView) findViewById(R.id.document_copy_view);
        downloadOption = (TextView) findViewById(R.id.document_download_view);
        closeOption = (TextView) findViewById(R.id.document_cancel_view);

        deleteOption.setOnClickListener(this);
        copyOption.setOnClickListener(this);
        downloadOption.setOnClickListener(this);
        closeOption.setOnClickListener(this);
    }

    @Override
    public void onDocumentSelected(int checkedCount) {
        Log.i("TAG", "checked count = " + checkedCount);
        // The multi-selection actions show while one or more items are checked and hide at zero.
        if (checkedCount > 0) {
            documentOptionsCard.setVisibility(View.VISIBLE);
        } else {
            documentOptionsCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDocumentMoreButtonClicked(ProjectFile document) {
        clickedDocument = document;
        // Only the delete and download rows of the sheet are wired to actions.
        int[] actionViews = new int[]{R.id.delete_layout, R.id.download_layout};
        new BottomSheet(this, R.layout.document_item_bottomsheet, actionViews, (new BottomSheet.OnMenuOptionSelected() {
            @Override
            public void onMenuOptionSelected(View view) {
                switch (view.getId()) {
                    case R.id.delete_layout:
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both dialog buttons share this listener, so only the positive
                                // button starts the delete.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    FirebaseStorageUtility.deleteDocument(getContext(), clickedDocument, projectMeta.id);
                                }
                            }
                        };

                        // The activity itself is used as the dialog context, because this code
                        // runs inside an anonymous listener.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProjectDocumentsActivity.this);

                        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();
                        break;
                    case R.id.download_layout:
                        FirebaseStorageUtility.downloadDocument(getContext(), clickedDocument, projectMeta.id);
                        break;
                }
            }
        })).show();
    }

    @Override
    public void onDocumentClicked(ProjectFile document) {
        showDocument(document);
    }

    @Override
    public void onClick(View view) {
        // Routes taps from the toolbar and options-card views that registered this activity as
        // their listener.
        switch (view.getId()) {
            case R.id.ic_more:
                onMoreButtonClicked();
                break;
            case R.id.back_icon:
                onBackButtonClicked();
                break;
            case R.id.document_cancel_view:
                documentOptionsCard.setVisibility(View.GONE);
                break;
            case R.id.document_delete_view:
                multiDocumentDeleteHandler();
                break;
        }
    }

    private void multiDocumentDeleteHandler() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Deletes every checked document through the adapter and then hides the
                    // options card.
                    rvAdavpter.deleteSelected();
                    documentOptionsCard.setVisibility(View.GONE);
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    private void onBackButtonClicked() {
        finish();
    }

    private void onMoreButtonClicked() {
        int[] actionViews = new int[]{R.id.sortbydate_layout, R.id.select_layout};
        new BottomSheet(this, R.layout.documents_bottomsheet, actionViews, (new BottomSheet.OnMenuOptionSelected() {
            @Override
            public void onMenuOptionSelected(View view) {
                switch (view.getId()) {
                    case R.id.sortbydate_layout:
                        // Re-syncs the adapter and notifies it after sorting, so the list redraws
                        // in the new order.
                        rvAdavpter.sortByDate();
                        rvAdavpter.syncData();
                        rvAdavpter.notifyDataSetChanged();
                        Log.i("TAG", "sortbydate");
                        break;
                    case R.id.select_layout:
                        rvAdavpter.toggleSelect();
                        break;
                }
            }
        })).show();
    }


    /**
     * Loads all files in one request behind a progress dialog. A null result leaves the current
     * list unchanged, and the dialog is hidden in both cases.
     */
    public void getDocuments() {
        ProgressDialog.show(getContext());
        ProjectFilesModel.getProjectFiles(projectMeta.id, new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object projectFiles) {
                if (projectFiles != null) {
                    // The callback's Object is cast to a list of ProjectFile, and that list
                    // replaces documentsList.
                    documentsList = (ArrayList<ProjectFile>) projectFiles;
                    initDocumentList();
                    rvAdavpter.syncData();
                    rvAdavpter.notifyDataSetChanged();
                }
                ProgressDialog.hide(getContext());
            }
        });
    }

    //get single project documents one by one
    public void getDocumentsOneByOne() {
        // Handles the files child by child: each added file is appended unless an entry with the
        // same id exists, and each removed child is dropped by its key.
        documentListListener = new ChildEventListenerAdapter() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Events that arrive after onDestroy has cleared the flag are ignored.
                if (isShowing) {

                    super.onChildAdded(dataSnapshot, s);

                    ProjectFile projectFile = dataSnapshot.getValue(ProjectFile.class);
                    boolean isFileDuplicated = false;
                    // A linear scan by id keeps a file from being added twice when onChildAdded
                    // repeats, for example when onStart attaches the listener again and Firebase
                    // replays the existing children.
                    for (ProjectFile pf : documentsList) {
                        if (pf.id.equals(projectFile.id)) {
                            isFileDuplicated = true;
                            break;
                        }
                    }
                    if (!isFileDuplicated) {
                        documentsList.add(projectFile);
                    }
                    // The adapter is created when the list first reaches one document, and until
                    // then rvAdavpter is null. It is also rebuilt when a document arrives after
                    // the list was emptied.
                    if (documentsList.size() == 1) {
                        initDocumentList();
                        showEmptyListView(false);
                    }
                    rvAdavpter.syncData();
                    rvAdavpter.notifyDataSetChanged();
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                if (isShowing) {
                    super.onChildRemoved(dataSnapshot);

                    String deletedFileId = dataSnapshot.getKey();
                    // The loop breaks right after removing the entry, so the for-each never goes
                    // back to the iterator after the list has changed.
                    for (ProjectFile pf : documentsList) {
                        if(pf.id.equals(deletedFileId)) {
                            documentsList.remove(pf);
                            break;
                        }
                    }

                    // An empty list swaps the RecyclerView for the no-documents layout. The list
                    // view returns when a new document brings the size back to 1.
                    if (documentsList.size() == 0) {
                        showEmptyListView(true);
                    }
                    rvAdavpter.syncData();
                    rvAdavpter.notifyDataSetChanged();
                }
            }
        };
    }

    public void showEmptyListView(boolean show) {
        if (show) {
            // INVISIBLE hides the view but keeps its layout space.
            documentsRV.setVisibility(View.INVISIBLE);
            noDocumentsLayout.setVisibility(View.VISIBLE);
        } else {
            documentsRV.setVisibility(View.VISIBLE);
            noDocumentsLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void initDocumentList() {
        // Creates a new adapter over documentsList and attaches it. Runs on the first load and
        // each time the list fills again after being empty.
        rvAdavpter = new ProjectDocumentsRVAdapter(documentsList, this, this);
        documentsRV.setAdapter(rvAdavpter);
        rvAdavpter.syncData();
        rvAdavpter.notifyDataSetChanged();
    }

    private void openNewDocUpload() {
        Log.i("TAG", " inside request dallery doc upload");
        Intent intent;
        // GET_CONTENT with any type lets the user pick any openable file; the PDF check happens in
        // onActivityResult.
        intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "Select file"), PICKFILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("TAG", "  " + requestCode + ",  " + resultCode + ", ");

        // A cancelled pick, or a result with no intent, is ignored.
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            //The uri with the location of the file
            Uri selectedFile = data.getData();
            Log.i("TAG", "Uri: " + selectedFile.toString());
            Log.i("TAG", "path: " + selectedFile.getPath().toString());
            data.getType();
            Log.i("TAG", "Pick completed: " + selectedFile + " " + selectedFile.getLastPathSegment().toString());
            String type = this.getContentResolver().getType(selectedFile);
            Log.i("TAG", "Mime type" + type);
            // Only files whose MIME type from the content resolver is application/pdf are
            // uploaded; any other file shows a toast.
            if ("application/pdf".equals(type)) {
                Uri uri = data.getData();
                Cursor cursor = getContentResolver().query(uri, null, null, null, null);

                // Get the column indexes of the data in the Cursor,
                // move to the first row in the Cursor and read the name and size.
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                // Expects the query to return at least one row with name and size columns.
                cursor.moveToFirst();
                String name = cursor.getString(nameIndex);
                String size = Long.toString(cursor.getLong(sizeIndex));
                Log.i("TAG", "filename: " + name);
                Log.i("TAG", "size: " + size);
                // The provider's name is cut to its last path segment and placed under the app's
                // external files directory.
                String destinationPath = getExternalFilesDir(null).toString();
                File file = new File(destinationPath, new File(name).getName());
                try {
                    String basePath = new File(destinationPath).getCanonicalPath() + File.separator;
                    // Rejects names whose canonical path leaves that directory. For example, ".."
                    // survives getName, resolves to the parent directory and is rejected here.
                    if (!file.getCanonicalPath().startsWith(basePath)) {
                        throw new IOException("Invalid file name: " + name);
                    }
                    // The content is read into memory and uploaded with the display name, size and
                    // project id. Any failure is only printed.
                    byte[] file_to_upload = copyFileStream(file, uri, this);
                    new FirebaseStorageUtility().uploadDocument(this, file_to_upload, name, Long.parseLong(size), projectMeta.getProjectId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "The selected file is not PDF. Select a PDF file to upload", Toast.LENGTH_LONG).show();
            }
        }
    }

    //reads the content behind the uri into a byte array; the destination file is only created
    private byte[] copyFileStream(File dest, Uri uri, Context context)
            throws IOException {
        // The whole content is buffered in memory. dest is opened, which creates or truncates it,
        // but nothing is written to it. An error while reading is printed and thrown to the
        // caller, so no partial array is returned; so is a failure on close.
        InputStream is = null;
        OutputStream os = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            is = context.getContentResolver().openInputStream(uri);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                bos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (is != null) is.close();
            if (os != null) os.close();
        }
        return bos.toByteArray();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching here and removing the listener in onStop means the list only gets events while
        // the screen is visible. The duplicate check absorbs the replay of existing children on
        // each attach.
        ProjectFilesModel.getProjectFilesOneByOne(projectMeta.id, documentListListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        ProjectFilesModel.removeListenerProjectFilesOneByOne(projectMeta.id, documentListListener);
    }

    //downloads the document to a temp file and shows it to user in pdf viewer
    public void showDocument(ProjectFile clickedFile) {
        // Stored so that the permission callback can retry with the same document.
        this.clickedFile = clickedFile;
        File localFile;
        // Stored files sit under project_files/, named by the document id.
        StorageReference projectFilesRef = FirebaseStorage.getInstance()
                .getReference()
                .child("project_files/" + clickedFile.id);

        ProgressDialog.show(getContext());

        // Without storage permission no download starts: the dialog is hidden and the permission
        // is requested.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // When the permission is answered, onRequestPermissionsResult calls this method again,
            // which shows the dialog anew.
            ProgressDialog.hide(getContext());
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_PERMISSION
            );
        } else {
            try {
                // The temp file goes in the external storage root, named with the document id as
                // prefix, random digits and the suffix "pdf".
                localFile = File.createTempFile(clickedFile.id, "pdf", Environment.getExternalStorageDirectory());
                projectFilesRef.getFile(localFile)
                        .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                ProgressDialog.hide(getContext());
                                // showPdf runs only after the download has finished, so the viewer
                                // gets the complete file.
                                showPdf(localFile);
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        exception.printStackTrace();
                        ProgressDialog.hide(getContext());
                        Toast.makeText(ProjectDocumentsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // A failure to create the temp file shows the same toast as a failed download.
                e.printStackTrace();
                ProgressDialog.hide(getContext());
                Toast.makeText(ProjectDocumentsActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //downloads the file from given URL and saves it to the given file
    public void downloadFile(String fileUrl, File file) {
        // Streams the response body into the file in 1 KB chunks. Any exception is printed and the
        // method returns normally.
        try {
            FileOutputStream fos = new FileOutputStream(file);
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();
            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPdf(File localFile) {
        PackageManager packageManager = getPackageManager();
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setType("application/pdf");
        // Checks first that some app handles PDFs, so startActivity is never called when there is
        // no viewer.
        if (packageManager.queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            Toast.makeText(getContext(), "No app can open PDF documents", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Turns the file into a content URI through FileProvider. The authority string must match
        // the provider the app declares in its manifest.
        Uri photoURI = FileProvider.getUriForFile(getContext(),
                "com.zenneno.app.provider",
                localFile);
        intent.setDataAndType(photoURI, "application/pdf");
        // Gives the viewer temporary read access to that content URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes the child listener ignore later events; the tag is then passed
        // to FirebaseListenerTracker.killThemAll.
        isShowing = false;
        FirebaseListenerTracker.killThemAll(ACTIVITY_ID);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and results are not read. The current permission state alone decides
        // whether showDocument runs again with clickedFile.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "Please grant permission to write external storage to open the document", Toast.LENGTH_SHORT).show();
        } else {
            showDocument(clickedFile);
        }
    }

    private void getProjectDataAndTakeAction(String projectId) {
        ProjectsModel.getProject(ACTIVITY_ID, projectId,new OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object projectData) {
                // Replaces the days left taken from the intent with the value from the fetched
                // project. A null result closes the activity.
                if (projectData != null) {
                    ProjectData projectMetaData = (ProjectData) projectData;
                    expired = projectMetaData.projectMeta.getDaysLeftInt();
                } else {
                    finish();
                }
            }
        });
    }

    private void showExpiredDialog() {
        new android.app.AlertDialog.Builder(getContext())
                .setTitle("Expired")
                .setMessage(projectMeta.title + " is expired. You cannot send new messages now.")
                .setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Only a project more than 7 days past its end leaves the screen on Okay.
                        // For example, -3 stays open and -8 finishes.
                        if (expired < -7) finish();
                    }
                })
                .create().show();
    }

}
