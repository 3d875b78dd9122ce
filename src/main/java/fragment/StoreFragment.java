package fragment;

import adapter.StoreRecyclerAdapter;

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

import datacontract.StoreItem;

import java.util.ArrayList;

/**
 * Fragment showing a list of stores.
 * Use the {@link StoreFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoreFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private StoreRecyclerAdapter adapter;
    private StoreRecyclerAdapter.OnStoreSelectListener listener;
    private ArrayList<StoreItem> storeList;

    public StoreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 List of stores.
     * @return A new instance of fragment StoreFragment.
     */
    public static StoreFragment newInstance(ArrayList<StoreItem> param1) {
        StoreFragment fragment = new StoreFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            storeList = getArguments().getParcelableArrayList(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        if (storeList != null && storeList.size() > 0) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rvStore);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            adapter = new StoreRecyclerAdapter(storeList, listener);
            recyclerView.setAdapter(adapter);
        }

        return view;
    }

    public void updateList(String keyWord) {
        // The adapter only exists when there were stores to show
        if (adapter != null) {
            adapter.filterList(keyWord);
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
        if (context instanceof StoreRecyclerAdapter.OnStoreSelectListener) {
            listener = (StoreRecyclerAdapter.OnStoreSelectListener) context;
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
