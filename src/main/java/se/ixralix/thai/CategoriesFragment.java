/*
 * Shows a fixed list of phrase category titles and opens PhraseActivity for the tapped one. The
 * click handler sends only the row position under the "group" key, so PhraseActivity receives the
 * position, not the title text.
 */
package se.ixralix.thai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class CategoriesFragment extends DialogFragment
{
    private View favoritesView;
    private ListView categoriesListView;
    private MySimpleArrayAdapter mySimpleArrayAdapter;


    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay; newInstance passes data through arguments instead.
     */
    public CategoriesFragment()
    {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        favoritesView = inflater.inflate(R.layout.fragment_categories_contentlayout, container, false);

        categoriesListView = (ListView) favoritesView.findViewById(R.id.listview);
        // Row positions are the group numbers sent on click. Reordering, inserting or removing a
        // title, including either of the two TIME rows, shifts the number that every later row
        // sends.
        String[] values = new String[] {"MEETING AND GREETING",
                                        "COUNTING",
                                        "TRAVELLING",
                                        "LOVE AND DATING",
                                        "DINING",
                                        "TIME",
                                        "TIME",
                                        "COLORS",
                                        "WEATHER",
                                        "DIRECTIONS",
                                        "EMERGENCY",
                                        "ZOO",
                                        "SHOPPING",
                                        "BANK",
                                        "HOTEL",
                                        "COUNTRIES AND CONTINENTS",
                                        "CITIES",
                                        "FEATURES OF THAILAND",
                                        "THAI DISHES"
                                        };
        mySimpleArrayAdapter = new MySimpleArrayAdapter(getActivity(), values);
        categoriesListView.setAdapter(mySimpleArrayAdapter);
        categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                String item = (String) adapterView.getItemAtPosition(i);
                System.out.println("item: "+item);
                Intent intent = new Intent(getActivity(), PhraseActivity.class);
                Bundle b = new Bundle();
                // For example, tapping DINING, the fifth row, sends group 4.
                b.putInt("group", i);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        return favoritesView;
    }

    /**
     * Puts text in the arguments bundle under "msg", which is kept when the framework recreates
     * the fragment.
     */
    public static CategoriesFragment newInstance(String text)
    {

        CategoriesFragment f = new CategoriesFragment();
        Bundle b = new Bundle();
        b.putString("msg", text);

        f.setArguments(b);

        return f;
    }


}
