/*
 * Builds the navigation drawer for an Activity. It fills a list of DrawerItem rows (a header row,
 * then titled rows with icons, plus one more row when mainList is true) and binds the list through
 * CustomDrawerAdapter. It also registers an ActionBarDrawerToggle as the drawer listener. The
 * constructor selects a starting row, and SelectItem is shared by that step and by list clicks: it
 * checks the given row and closes the drawer. The context passed in is cast to Activity, so it
 * must be one.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class BuildDrawer {
	DrawerLayout mDrawerLayout;
	private CharSequence mTitle;
	private ActionBarDrawerToggle mDrawerToggle;
	ListView mDrawerList;
	List<DrawerItem> dataList;
	CustomDrawerAdapter adapter;
	static CharSequence mDrawerTitle;

	Context context;

	public BuildDrawer(Context context, boolean mainList, DrawerLayout drawerLayout, ListView drawerList) {
		this.context = context;
		dataList = new ArrayList<DrawerItem>();
		mDrawerLayout = drawerLayout;
		mDrawerList = drawerList;
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		// add item for the listview
		// Adding a header : an image programmatically, then all other items
		// with .add
		dataList.add(new DrawerItem(true));
		dataList.add(new DrawerItem(context.getString(R.string.title_section1), R.drawable.menu1));
		dataList.add(new DrawerItem(context.getString(R.string.title_section2), R.drawable.menu2));
		dataList.add(new DrawerItem(context.getString(R.string.title_section6), R.drawable.menu3));
		dataList.add(new DrawerItem(context.getString(R.string.title_section7), R.drawable.menu4));
		dataList.add(new DrawerItem(context.getString(R.string.title_section8), R.drawable.menu5));
		dataList.add(new DrawerItem(context.getString(R.string.title_section11), R.drawable.menu6));
		dataList.add(new DrawerItem(context.getString(R.string.title_section10), R.drawable.menu7));
		// The title_section10 string labels the last rows, which differ only by icon.
		dataList.add(new DrawerItem(context.getString(R.string.title_section10), R.drawable.menu8));
		if (mainList){
			dataList.add(new DrawerItem(context.getString(R.string.title_section10), R.drawable.menu10));
		}

		adapter = new CustomDrawerAdapter(context, R.layout.custom_drawer_item, dataList);
		mDrawerList.setAdapter(adapter);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		mDrawerToggle = new ActionBarDrawerToggle((Activity) context, mDrawerLayout, R.drawable.ic_drawer, // nav menu toggle icon
				R.string.drawer_open, // nav drawer open - description for accessibility
				R.string.drawer_close) { // nav drawer close - description for accessibility
			public void onDrawerClosed(View view) {
			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// With an image header followed by a titled row, the start position is 2, one past the
		// first titled row. Both operands of the non-short-circuit & are evaluated.
		if (dataList.get(0).isImage() & (dataList.get(1).getTitle() != null)) {
			SelectItem(2);
		} else if (dataList.get(0).getTitle() != null) {
			SelectItem(1);
		} else {
			SelectItem(0);
		}

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only rows whose title is null react to a click; titled rows are ignored here.
			if (dataList.get(position).getTitle() == null) {
				SelectItem(position);
			}
		}
	}

	public void SelectItem(int position) {
		// No position has an action of its own, so every call ends the same way: the row is
		// checked and the drawer is closed.
		switch (position) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		}

		// Checking the row keeps the list's highlight on the selected position after the drawer
		// closes.
		mDrawerList.setItemChecked(position, true);

		mDrawerLayout.closeDrawer(mDrawerList);
	}

}
