package adapter;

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
     * Latest fragments created by getItem, kept so searches can be forwarded to them. Each stays
     * null until its tab is first created.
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

    /**
     * Sends the key to the store or user tab. That tab's fragment must already have been created
     * by getItem.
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
