/*
 * Supplies tab pages to a pager: position 0 is a new ConverterFragment and position 1 a new
 * PDFFragment, each created when the pager asks for it.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelveno.reader.pdfviewer.pdftooffice.fragment.ConverterFragment;
import com.pelveno.reader.pdfviewer.pdftooffice.fragment.PDFFragment;

public class PagerAdapter extends FragmentStatePagerAdapter {

    private int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new ConverterFragment();
            case 1:
                return new PDFFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count is whatever the caller passed, independent of the two cases getItem handles.
        return mNumOfTabs;
    }
}
