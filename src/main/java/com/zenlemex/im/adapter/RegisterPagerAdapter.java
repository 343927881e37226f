package com.zenlemex.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The register steps of RegisterActivity, one page per fragment of the given list.
 */
public class RegisterPagerAdapter extends MainFragmentAdapter {

	public RegisterPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}
}
