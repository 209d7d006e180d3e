/*
 * Keeps a RadioGroup of tab buttons and a ViewPager in step in both directions. Checking a button
 * moves the pager to that button's child index. bindPager builds a FragmentPagerAdapter whose
 * page-change callback checks the matching button, and the isScrollChange flag stops that check
 * from moving the pager a second time.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valnerio.helpdesk.mobile.utils.FragmentPagerAdapter;

import java.util.List;

public class MyTabLayout extends RadioGroup implements RadioGroup.OnCheckedChangeListener {
    private boolean isScrollChange = false;
    private ViewPager mViewPager;
    private FragmentPagerAdapter.ExtraPageChangeListener mExtraPageChangeListener;
    
    public MyTabLayout(Context context) {
        super(context);
        init();
    }
    
    public MyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
    private void init(){
        setOnCheckedChangeListener(this);
    };

    public void onCheckedChanged(RadioGroup radioGroup, int id){
        // A true flag means the check came from a page change, so the flag is consumed and the
        // pager is left alone. Before bindPager sets a pager, user taps only change the checked
        // button.
        if(isScrollChange){
            isScrollChange = false;
        }else{
            RadioButton r =(RadioButton)findViewById(id);
            if(null != mViewPager){ 
            	mViewPager.setCurrentItem(radioGroup.indexOfChild(r));
            	isScrollChange = false;
            }
        }
    };
    
    @SuppressWarnings("deprecation")
	public FragmentPagerAdapter  bindPager(ViewPager viewPager,FragmentManager fm,List<Fragment> contentList,FragmentPagerAdapter.ExtraPageChangeListener extraPageChangeListener){
    	mViewPager = viewPager;
        mExtraPageChangeListener=extraPageChangeListener;
        // The supplied listener is called without a null check, so it must be non-null. Each
        // reported position must also be a valid child index.
        return new FragmentPagerAdapter(viewPager,fm,contentList, new FragmentPagerAdapter.ExtraPageChangeListener(){
            @Override
            public void controlerChange(int position) {
               isScrollChange = true;
               mExtraPageChangeListener.controlerChange(position);
               check(getChildAt(position).getId());
            }
        });
    };

	public boolean isScrollChange() {
		return isScrollChange;
	}
	
	public void setScrollChange(boolean isScrollChange) {
		this.isScrollChange = isScrollChange;
	}
}
