/*
 * Supplies the home screen's pager with two pages: position 0 builds a CategoriesFragment and any
 * other position builds a FavoritesFragment, each titled with a string read through the stored
 * context.
 */
package se.ixralix.thai;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of the home screen: 0 the categories, 1 the favourites.
 */
public class ThaiPageAdapter extends FragmentPagerAdapter
{
    private Context context;

    public ThaiPageAdapter(FragmentManager fragmentManager, Context context)
    {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position)
    {
        if (position == 0)
        {
            return CategoriesFragment.newInstance(context.getString(R.string.tab_home));
        }
        return FavoritesFragment.newInstance(context.getString(R.string.tab_favos));
    }

    @Override
    public int getCount()
    {
        // Keeps the pager to positions 0 and 1.
        return 2;
    }
}
