/*
 * Fragment that shows report users in a RecyclerView and lets the host narrow the list by keyword.
 * The list travels in the argument bundle from newInstance to onCreate. onCreateView builds the
 * adapter from it, and updateList passes keywords on to that adapter. onAttach runs before
 * onCreateView, so a selection listener taken from the hosting context there reaches the adapter.
 * The listener field is cleared on detach.
 */
package fragment;

import adapter.UserRecyclerAdapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.svsfood.R;

import datacontract.ReportUserItem;

import java.util.ArrayList;

/**
 * Fragment showing a list of users.
 * Use the {@link UserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private UserRecyclerAdapter adapter;
    private UserRecyclerAdapter.OnUserSelectionListener listener;
    /**
     * Read from the arguments in onCreate; it stays null when no arguments were set.
     */
    private ArrayList<ReportUserItem> userList;

    public UserFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param datas List of users.
     * @return A new instance of fragment UserFragment.
     */
    public static UserFragment newInstance(ArrayList<ReportUserItem> datas) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        // Items are stored as Parcelables in the arguments, so the list is restored when the
        // system recreates the fragment.
        args.putParcelableArrayList(ARG_PARAM1, datas);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userList = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        // With a missing or empty list, no adapter is created, so the RecyclerView stays empty and
        // updateList does nothing.
        if (userList != null && userList.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvUser);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // listener is whatever onAttach found, and is null when the host does not implement
            // the selection interface.
            adapter = new UserRecyclerAdapter(userList, listener);
            recyclerView.setAdapter(adapter);
        }
        return view;
    }

    public void updateList(String keyword) {
        // Keywords sent before the view is built, or when there were no users, are dropped.
        if (adapter != null && userList != null && userList.size() > 0) {
            adapter.filterList(keyword);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null instead of causing a
        // failure.
        if (context instanceof UserRecyclerAdapter.OnUserSelectionListener) {
            listener = (UserRecyclerAdapter.OnUserSelectionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
