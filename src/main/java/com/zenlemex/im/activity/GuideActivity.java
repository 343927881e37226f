/*
 * Shows a three-page swipeable introduction with a dot indicator, plus buttons that lead to
 * registration or login. initView inflates the three page layouts into a list that a PagerAdapter
 * serves. A page-change listener moves the highlighted dot to match the current page. Either
 * button opens its screen and finishes this one, so pressing back does not return to the guide.
 */
package com.zenlemex.im.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.zenlemex.im.R;
import com.zenlemex.im.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description : <br> 引导页 <br>
 */

public class GuideActivity extends BaseActivity implements View.OnClickListener {

  protected static final String TAG = "GuideActivity";
  private Button mbtnRegister, mbtnLogin;

  ViewPager mViewPager;
  /**
   * One dot per page; exactly one is shown as selected at a time.
   */
  private ImageView mImageViewLeft, mImageViewMidder, mImageViewRight;
  /**
   * Pages in display order; an index in this list is also the pager position and the dot index.
   */
  List<View> mPageViews;

  private View guideView1, guideView2, guideView3;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_guide);
    initView();
  }

  private void initView() {
    mbtnRegister = (Button) findViewById(R.id.btn_guide_register);
    mbtnLogin = (Button) findViewById(R.id.btn_guide_login);
    mbtnRegister.setOnClickListener(this);
    mbtnLogin.setOnClickListener(this);

    mViewPager = (ViewPager) findViewById(R.id.vp_guide_guidelist);

    // Inflated against the pager for layout params but not attached, because the adapter adds and
    // removes the views itself.
    guideView1 = getLayoutInflater().inflate(R.layout.guide_1, mViewPager, false);
    guideView2 = getLayoutInflater().inflate(R.layout.guide_2, mViewPager, false);
    guideView3 = getLayoutInflater().inflate(R.layout.guide_3, mViewPager, false);

    mPageViews = new ArrayList<View>();
    mPageViews.add(guideView1);
    mPageViews.add(guideView2);
    mPageViews.add(guideView3);

     // 定义指示器
    mImageViewLeft = (ImageView) findViewById(R.id.iv_guide_dot_left);
    mImageViewMidder = (ImageView) findViewById(R.id.iv_guide_dot_midder);
    mImageViewRight = (ImageView) findViewById(R.id.iv_guide_dot_right);

    // Page 0 is shown first, so the left dot starts selected; the other two keep their layout
    // backgrounds.
    mImageViewLeft.setBackgroundResource(R.drawable.dot_selected);

    //适配
    PagerAdapter pagerAdapter = new PagerAdapter() {

      @Override
      public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
      }

      @Override
      public int getCount() {
        // Always 3 here, which keeps positions between 0 and 2.
        return mPageViews.size();
      }

      // 初始化一个子项
      @Override
      public Object instantiateItem(ViewGroup container, int position) {
        // The same view instance is reused each time its page comes back; destroyItem detaches it
        // first, so it never has two parents.
        container.addView(mPageViews.get(position), 0);// 添加view
        return mPageViews.get(position);// 返回一个view
      }

      @Override
      public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching lets this exact view be added again later without an already-has-a-parent
        // error.
        container.removeView((View) object);
      }

      @Override
      public int getItemPosition(Object object) {
        return super.getItemPosition(object);
      }
    };

    mViewPager.setAdapter(pagerAdapter);//各个页面内容的适配器
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int curIndex) {
        Log.i(TAG, "onPageSelected curIndex=" + curIndex);
        // Each branch highlights one dot and clears the other two; getCount is 3, so only indices
        // 0 to 2 arrive.
        if (curIndex == 0) {
          mImageViewLeft.setBackgroundResource(R.drawable.dot_selected);
          mImageViewMidder.setBackgroundResource(R.drawable.dot_nonselected);
          mImageViewRight.setBackgroundResource(R.drawable.dot_nonselected);
        } else if (curIndex == 1) {
          mImageViewMidder.setBackgroundResource(R.drawable.dot_selected);
          mImageViewLeft.setBackgroundResource(R.drawable.dot_nonselected);
          mImageViewRight.setBackgroundResource(R.drawable.dot_nonselected);
        } else if (curIndex == 2) {
          mImageViewRight.setBackgroundResource(R.drawable.dot_selected);
          mImageViewLeft.setBackgroundResource(R.drawable.dot_nonselected);
          mImageViewMidder.setBackgroundResource(R.drawable.dot_nonselected);
        }
      }

      @Override
      public void onPageScrolled(int curIndex, float percent, int pix) {
      }

      // 滚动状态改变时调用
      @Override
      public void onPageScrollStateChanged(int state) {
        Log.i(TAG, "onPageScrollStateChanged");
      }

    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_guide_register: // 跳转注册界面
        showRegister();
        break;
      case R.id.btn_guide_login: // 跳转登录界面
        showLogin();
        break;
      default:
        break;
    }
  }

  /**
   * Finishing after starting the next screen removes the guide from the back stack.
   */
  private void showRegister() {
    UIUtils.openActivity(this, RegisterActivity.class);
    finish();
  }

  private void showLogin() {
    UIUtils.openActivity(this, LoginActivity.class);
    finish();
  }
}
