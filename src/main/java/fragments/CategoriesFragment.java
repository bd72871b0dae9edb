/*
 * Lists the names of the categories in the station list held in PendingTabState.instance.database,
 * and opens StationsActivity for a tapped one. That list must be in place before the view is
 * created, because onCreateView reads it without a check.
 */
package fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.calviria.rockmusicsongs.virgiapper.activities.StationsActivity;

import java.util.ArrayList;

import models.StationCategory;
import utils.PendingTabState;

/** The categories of the list; a tap opens their stations. */
public class CategoriesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<String> names = new ArrayList<>();
        for (StationCategory category : PendingTabState.instance.database.getCategories()) {
            names.add(category.getName());
        }
        // Built in code rather than inflated, and the ListView is the fragment's whole view.
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getContext(), StationsActivity.class);
            // The extra is the row position. It equals the category's index in getCategories,
            // because the names were added in that order.
            intent.putExtra("category_id", position);
            startActivity(intent);
        });
        return list;
    }
}
