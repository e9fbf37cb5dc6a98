/*
 * Shows professions in a selectable list and returns the checked ones to the host activity. When
 * the view is created, getProfessionsREST loads an id-to-name map from the view model and rebuilds
 * the shared items list that backs the adapter. The save button collects the checked items into a
 * map and finishes the activity with it as the result. A second loader, getProfessions, fills the
 * same list from a Firebase value listener, and onAttach and onDetach add and remove that
 * listener.
 */
package com.zenneno.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zenneno.app.ViewModels.BaseViewModel;
import com.zenneno.app.common.ui.ProgressDialog;
import com.zenneno.app.firebaseModels.ProfessionsModel;
import com.zenneno.app.util.TypefaceUtil;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class FilterProfessionFragment extends Fragment {

    // TODO: Customize parameter argument names
    private static final String ARG_COLUMN_COUNT = "column-count";
    // TODO: Customize parameters
    private int mColumnCount = 1;
    /**
     * Set in onAttach, cleared in onDetach, and handed to the adapter in onCreateView; onAttach
     * runs before onCreateView, so the adapter receives the host activity.
     */
    private OnListFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    ProfessionListAdapter adapter;
    /**
     * The adapter holds this same list, so both loaders clear and refill it in place and then call
     * notifyDataSetChanged instead of replacing it.
     */
    ArrayList<ProfessionItem> items;
    Button saveButton;
    private ValueEventListener valueEventListener;
    HashMap<Integer,String> professionsWithIds;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FilterProfessionFragment() {
    }

    // TODO: Customize parameter initialization
    @SuppressWarnings("unused")
    public static FilterProfessionFragment newInstance(int columnCount) {
        // The column count goes into the arguments bundle rather than a field, so it survives
        // recreation through the empty constructor and is read back in onCreate.
        FilterProfessionFragment fragment = new FilterProfessionFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_profession_list, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.profession_list);
        Context context = view.getContext();
        // A count of 0 or 1 gives a single-column list; for example, 3 gives a three-column grid.
        if (mColumnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
        }

        items = new ArrayList<>();


            adapter  = new ProfessionListAdapter(items, mListener);
            recyclerView.setAdapter(adapter);

        saveButton = (Button)view.findViewById(R.id.filter_profession_save_button);
        TypefaceUtil.applyRobotoFontBold(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an id-to-name map of the checked items; for example,
                // (4,"Plumber",checked) and (7,"Painter",unchecked) give {4:"Plumber"}, and items
                // sharing an id keep only the last one.
                Iterator iterator = items.iterator();
                HashMap<Integer,String> checkedProfessions = new HashMap<>();
                while (iterator.hasNext()){
                    ProfessionItem checkItem = (ProfessionItem) iterator.next();
                    Log.i("TAG"," checked: "+ checkItem.isChecked);
                    if (checkItem.isChecked){
                        checkedProfessions.put(checkItem.id,checkItem.content);
                    }
                }
                Intent intent = new Intent();
                // HashMap is Serializable, so the map travels as a serializable extra under the
                // key "checkedProfessions"; with nothing checked it is an empty map, not null.
                intent.putExtra("checkedProfessions",checkedProfessions);
                // This is the only place that sets a result, so backing out any other way leaves
                // the caller without RESULT_OK.
                getActivity().setResult(getActivity().RESULT_OK,intent);
                getActivity().finish();


            }
        });

        // Runs on each view creation, so the list is reloaded whenever the view is recreated.
        getProfessionsREST();

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener or attaching fails with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }

        // Re-registers a Firebase listener that onDetach removed, but only if getProfessions
        // created one earlier.
        if(valueEventListener!=null){
            ProfessionsModel.getDbReference().addValueEventListener(valueEventListener);
        }
    }

    /**
     * Shows the progress dialog, then asks the view model for professions; both the success and
     * error callbacks hide the dialog, and on error a toast is shown and the list stays as it was.
     */
    public void getProfessionsREST(){
        ProgressDialog.show(getContext());
            com.zenneno.app.ViewModels.ProfessionsModel professionsModel = com.zenneno.app.ViewModels.ProfessionsModel.getInstance(getContext());
            professionsModel.getProfessions(new BaseViewModel.OnResponseReceivedListener() {
                @Override
                public void onResponseReceived(Object data) {
                    // The response is cast unchecked to an id-to-name map, and items are built in
                    // the map's iteration order.
                    professionsWithIds = (HashMap<Integer,String>)data;
                    items.clear();
                    ProfessionItem item;
                    for (Map.Entry<Integer, String> profession : professionsWithIds.entrySet()) {
                        // Each item starts unchecked, with an empty string as its third value.
                        item = new ProfessionItem(profession.getKey(), profession.getValue(), "", false);
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    ProgressDialog.hide(getContext());
                }

                @Override
                public void onError(Object error) {
                    ProgressDialog.hide(getContext());
                    Toast.makeText(getContext(), "Failed to load professions", Toast.LENGTH_SHORT).show();
                }
            });

    }
    public void getProfessions(){
        ProgressDialog.show(getContext());
        // The listener returned by get is kept so onAttach and onDetach can re-add and remove it
        // on the same database reference.
        valueEventListener = new ProfessionsModel().get(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("TAG",dataSnapshot.getValue().toString());
                // GenericTypeIndicator reads the snapshot as a list of strings, which is then cast
                // to ArrayList.
                ArrayList<String> professions = (ArrayList<String>)dataSnapshot.getValue(new GenericTypeIndicator<List<String>>() {});
                items.clear();
                ProfessionItem item;
               for(String profession:professions){
                   item = new ProfessionItem(1,profession,"",false);
                   items.add(item);

                }

                adapter.notifyDataSetChanged();
                ProgressDialog.hide(getContext());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // The field is not cleared after removal, which is what lets onAttach register the same
        // listener again.
        if(valueEventListener!=null){
            ProfessionsModel.getDbReference().removeEventListener(valueEventListener);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        // TODO: Update argument type and name
        void onListFragmentInteraction(ProfessionItem item);
    }
}
