package com.zenlemex.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The register steps of RegisterActivity, one page per fragment of the given list.
 */
public class RegisterPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;

	public RegisterPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments != null ? fragments.size() : 0;
	}
}
