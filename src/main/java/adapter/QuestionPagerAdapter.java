/*
 * Builds one QuestionFragment per survey question, pairing the result and the survey item at the
 * same index in two parallel lists. The page count comes from surveyResultList, so surveyList must
 * be at least as long.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import datacontract.SurveyItem;
import datacontract.SurveyResultItem;

import fragment.QuestionFragment;

import java.util.ArrayList;

public class QuestionPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<SurveyResultItem> surveyResultList;
    private ArrayList<SurveyItem> surveyList;

    public QuestionPagerAdapter(FragmentManager fm, ArrayList<SurveyResultItem> surveyResultList, ArrayList<SurveyItem> surveyList) {
        super(fm);
        this.surveyResultList = surveyResultList;
        this.surveyList = surveyList;
    }

    @Override
    public Fragment getItem(int position) {
        return QuestionFragment.newInstance(surveyResultList.get(position), surveyList.get(position), position);
    }

    @Override
    public int getCount() {
        return surveyResultList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager discard and rebuild every page on
        // notifyDataSetChanged, so changed lists are shown.
        return PagerAdapter.POSITION_NONE;
    }
}
