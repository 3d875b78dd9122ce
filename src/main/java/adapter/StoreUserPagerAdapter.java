package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import datacontract.ReportUserItem;
import datacontract.StoreItem;

import fragment.StoreFragment;
import fragment.UserFragment;

import java.util.ArrayList;

/**
 * Two fixed tabs. Position 0 is stores and every other position is users.
 */
public class StoreUserPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<StoreItem> storeList;
    private ArrayList<ReportUserItem> userList;

    /**
     * Latest fragments shown by instantiateItem, created or restored, kept so searches can be
     * forwarded to them. Each stays null until its tab is first shown.
     */
    private StoreFragment storeFragment;
    private UserFragment userFragment;

    public StoreUserPagerAdapter(FragmentManager fm, ArrayList<StoreItem> storeList, ArrayList<ReportUserItem> userList) {
        super(fm);
        this.storeList = storeList;
        this.userList = userList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                storeFragment = StoreFragment.newInstance(storeList);
                return storeFragment;
            default:
                userFragment = UserFragment.newInstance(userList);
                return userFragment;
        }
    }

    /** Tabs restored from saved state skip getItem, so the fragments are taken here. */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            storeFragment = (StoreFragment) fragment;
        } else {
            userFragment = (UserFragment) fragment;
        }
        return fragment;
    }

    /**
     * Sends the key to the store or user tab. That tab's fragment must already have been shown
     * by instantiateItem.
     */
    public void searchKeyword(String key, boolean isStore){
        if(isStore){
            storeFragment.updateList(key);
        }else{
            userFragment.updateList(key);
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Store" : "User";
    }
}
