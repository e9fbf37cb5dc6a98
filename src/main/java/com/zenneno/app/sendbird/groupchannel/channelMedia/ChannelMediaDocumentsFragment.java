/*
 * Lists the documents shared in a channel in a RecyclerView and switches to a child
 * NoDataFoundFragment placeholder whenever the list is empty. onCreateView builds the placeholder
 * and the list before anything else runs, because setMediaList and the visibility toggles use
 * rvAdapter, documentsRV and noDataContainer. setMediaList refills the one list that the adapter
 * holds, then updates which view is visible. Tapping a row goes through the adapter's listener to
 * showDownloadConfirmDialog. That method either requests write-storage permission or asks the user
 * to confirm, and then passes the link and filename to FileUtils.downloadFile.
 */
package com.zenneno.app.sendbird.groupchannel.channelMedia;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenneno.app.R;
import com.zenneno.app.common.ui.DividerItemDecoration;
import com.zenneno.app.common.ui.NoDataFoundFragment;
import com.zenneno.app.model.ChannelMedia;
import com.zenneno.app.sendbird.utils.DateUtils;
import com.zenneno.app.sendbird.utils.FileUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass listing the documents shared in a channel.
 * Use the {@link ChannelMediaDocumentsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChannelMediaDocumentsFragment extends Fragment {
    /**
     * Request code sent with both permission requests below, so the permission result can be
     * matched to this request.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 13;
    // the fragment initialization parameters, e.g. ARG_PARAM1
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    /**
     * Cleared in onDetach so the fragment keeps no reference to its host afterwards;
     * onButtonPressed skips the call while it is null.
     */
    private OnFragmentInteractionListener mListener;

    RecyclerView documentsRV;
    ChannelDocumentRVAdapter rvAdapter;
    View noDataContainer;

    /**
     * The adapter keeps this same list instance, so setMediaList only refills it and then
     * notifies. Assigning a new list to this field would leave the adapter showing the old one.
     */
    ArrayList<ChannelMedia.File> documents = new ArrayList<>();
    RelativeLayout noDocumentsLayout;

    View mRootLayout;

    public ChannelMediaDocumentsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChannelMediaDocumentsFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ChannelMediaDocumentsFragment newInstance(String param1, String param2) {
        ChannelMediaDocumentsFragment fragment = new ChannelMediaDocumentsFragment();
        // Values go through the arguments Bundle rather than a constructor so they survive when
        // the framework recreates the fragment through the empty public constructor.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_channel_media_documents, container, false);
        // This must run before initRecyclerView, which ends by calling setNoDataLayout and so
        // needs noDataContainer already assigned, or it would dereference null.
        setupNoDataContainer(view);
        initRecyclerView(view);

        // Kept as the anchor view for the permission-rationale Snackbar in
        // requestStoragePermissions.
        mRootLayout = view;
        return view;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setupNoDataContainer(View view) {
        NoDataFoundFragment fragment;
        // The container view is stored for the visibility toggle; the placeholder fragment placed
        // inside it only supplies its content.
        noDataContainer = view.findViewById(R.id.no_data_container);


        fragment = NoDataFoundFragment.Companion.newInstance(getString(R.string.ic_image_v6), "No Documents shared yet");

        // Uses the child fragment manager, so the placeholder's lifecycle follows this fragment;
        // commit is asynchronous, so the placeholder appears once the transaction runs. Each call
        // adds a new instance.
        getChildFragmentManager().beginTransaction().add(R.id.no_data_container, fragment).commit();
    }

    public void setNoDataLayout() {
        // Derives the flag from the adapter's count: 0 items gives true (placeholder shown, list
        // hidden), 3 items gives false. rvAdapter must already exist, so this only works after
        // initRecyclerView.
        if (rvAdapter.getItemCount() > 0) setNoDataLayout(false);
        else setNoDataLayout(true);
    }

    public void setNoDataLayout(boolean flag) {
        // true means the empty state; exactly one of the two views is visible, and GONE also
        // removes the hidden one from layout.
        if (flag) {
            noDataContainer.setVisibility(View.VISIBLE);
            documentsRV.setVisibility(View.GONE);
        } else {
            noDataContainer.setVisibility(View.GONE);
            documentsRV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback for interaction events raised by this fragment.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

    private void initRecyclerView(View view) {
        documentsRV = (RecyclerView) view.findViewById(R.id.documents_list_view);
        documentsRV.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.recyclerview_divider_item_decoration));

        // The adapter is given the documents field itself, not a copy, so later in-place changes
        // from setMediaList reach it after notifyDataSetChanged.
        rvAdapter = new ChannelDocumentRVAdapter(documents);
        documentsRV.setAdapter(rvAdapter);
        // Row clicks bring the item's filename and link here; the adapter calls this listener
        // unconditionally, so it has to be set before any row can be tapped.
        rvAdapter.setOnDocumentClickedListener(new ChannelDocumentRVAdapter.OnDocumentClickedListener() {
            @Override
            public void onDocumentClicked(final String filename, final String url) {
                showDownloadConfirmDialog(filename, url);
            }
        });

        // Sets the first visibility from whatever documents already holds; on first creation that
        // list is empty, so the placeholder shows.
        setNoDataLayout();
    }

    private ArrayList<ChannelMedia.File> getDummyItems() {
        ArrayList<ChannelMedia.File> dummyItems = new ArrayList<>();
        dummyItems.add(new ChannelMedia.File("Audition Manual.pdf", (long) 1e6, Calendar.getInstance().getTimeInMillis(), "http://kmmc.in/wp-content/uploads/2014/01/lesson2.pdf"));
        dummyItems.add(new ChannelMedia.File("Audition Manual another.pdf", (long) 1e6, Calendar.getInstance().getTimeInMillis(), "http://kmmc.in/wp-content/uploads/2014/01/lesson2.pdf"));
        return dummyItems;
    }

    public void setMediaList(ArrayList<ChannelMedia.File> mediaList) {
        // A null list is ignored entirely, leaving both the items and the visibility unchanged. An
        // empty list clears the items, the count drops to 0 and the placeholder shows.
        if (mediaList != null) {
            documents.clear();
            documents.addAll(mediaList);
            // A full refresh is needed because the list contents were replaced as a whole rather
            // than item by item.
            rvAdapter.notifyDataSetChanged();
            setNoDataLayout();
        }
    }

    private void showDownloadConfirmDialog(final String filename, final String url) {
        // The permission is checked again on every tap, since it can be revoked while the screen
        // is open.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, this tap only requests it and no dialog is shown; the
            // user must tap the document again after granting.
            requestStoragePermissions();
        } else {
            new AlertDialog.Builder(getActivity())
                    .setMessage("Download file?")
                    .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // -1 is DialogInterface.BUTTON_POSITIVE, the value this
                            // positive-button listener receives.
                            if (which == -1) {
                                FileUtils.downloadFile(getActivity(), url, filename);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    private void requestStoragePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.

            Snackbar.make(mRootLayout, "Storage access permissions are required to upload/download files.", Snackbar.LENGTH_LONG)
                    .setAction("Okay", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The fragment's own requestPermissions is used, so the result is
                            // delivered to this fragment rather than only to the activity.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
                        }
                    }).show();
        } else {
            // Request the permission.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Binds each ChannelMedia.File to a row showing its name, formatted creation date and size,
     * and reports taps through OnDocumentClickedListener.
     */
    public static class ChannelDocumentRVAdapter extends RecyclerView.Adapter<ChannelDocumentRVAdapter.ViewHolder> {
        private OnDocumentClickedListener listener;

        public static interface OnDocumentClickedListener {
            void onDocumentClicked(String filename, String url);
        }

        public ChannelDocumentRVAdapter(ArrayList<ChannelMedia.File> items) {
            // Keeps the caller's list reference, so the owner can change its contents and call
            // notifyDataSetChanged.
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_media_document_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Declared final so the click listener below captures this position's item.
            final ChannelMedia.File currentItem = items.get(position);

            holder.item = currentItem;
            holder.mNameView.setText(currentItem.filename);
            holder.mCreatedDateView.setText(DateUtils.formatDate(currentItem.createdAt));
            holder.mSizeView.setText(currentItem.humanReadableByteCount(true) + ",");
            // A new listener is attached on every bind because recycled holders are rebound to
            // other positions; one that kept an earlier item would report the wrong file.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDocumentClicked(currentItem.filename, currentItem.link);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read from the shared list, so after a refill and notifyDataSetChanged the new size
            // is reported.
            return items.size();
        }

        public void setOnDocumentClickedListener(OnDocumentClickedListener l) {
            listener = l;
        }

        /**
         * Looks up the row's child views once per inflated row, so binding only sets text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final View mIconView;
            public final TextView mCreatedDateView;
            public final TextView mSizeView;
            public final TextView mNameView;
            public ChannelMedia.File item;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                mIconView = mView.findViewById(R.id.document_icon);
                mCreatedDateView = (TextView) view.findViewById(R.id.document_created_date);
                mNameView = (TextView) view.findViewById(R.id.document_name);
                mSizeView = (TextView) view.findViewById(R.id.document_size);
            }

            @Override
            public String toString() {
                return super.toString() + " '" + mNameView.getText() + "'";
            }
        }

        /**
         * The same list instance that was passed to the constructor.
         */
        private ArrayList<ChannelMedia.File> items;
    }

}
