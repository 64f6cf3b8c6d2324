/*
 * Fills the navigation drawer's list rows and handles their taps. Each row is sized from the
 * screen height relative to MyTableView.backImageHeight and shown in one of three modes chosen by
 * its DrawerItem: a user-info header with name, score, rank and credit, a section title, or an
 * icon item. Views are recycled through a holder kept in the view's tag, and visibility, height,
 * text and click handling are all set again on every bind. Row 9 opens the dimension fragment, row
 * 0 does nothing on tap, and any other row opens the help activity with its position.
 */
package ir.syvavik.navyab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {


    Context context;
    List<DrawerItem> drawerItemList;
    int layoutResID;   
    

    /**
     * Keeps its own references to the context, which must be an Activity, and to the item list,
     * which getView indexes by position.
     */
    public CustomDrawerAdapter(Context context, int layoutResourceID, List<DrawerItem> listItems) {
    	
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;
    }  


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

    	View view = convertView;
    	final DrawerItemHolder drawerHolder;
    	
    	// Scale from the design image height to the real screen, e.g. a 1920 px tall screen with
    	// backImageHeight 1280 gives 1.5.
    	float heightRatio = (float) context.getResources().getDisplayMetrics().heightPixels/MyTableView.backImageHeight;
        
        final DrawerItem dItem = this.drawerItemList.get(position);
        
        // Height and click handling are set on each bind, so a recycled view takes its new
        // position.
        if (view == null) { 
            // Finding every child once and storing them in the holder lets recycled views skip the
            // lookups.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();
            
            view = inflater.inflate(layoutResID, parent, false);
            drawerHolder.ItemName = (TextView) view.findViewById(R.id.drawer_itemName);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.drawer_icon); 
            
            drawerHolder.image = (ImageView) view.findViewById(R.id.drawerImage);
	    	drawerHolder.title = (TextView) view.findViewById(R.id.drawerTitle);
	    	drawerHolder.userName = (TextView) view.findViewById(R.id.drawerUserName);
	    	drawerHolder.userScore = (TextView) view.findViewById(R.id.drawerUserScore);
	    	drawerHolder.userRank = (TextView) view.findViewById(R.id.drawerUserRank);
	    	drawerHolder.userCredit = (TextView) view.findViewById(R.id.drawerUserCredit);
			
	    	drawerHolder.userName.setTypeface(MyTableView.typeAatB_Mahsa);
	    	drawerHolder.userScore.setTypeface(MyTableView.typeAatB_Mahsa);
	    	drawerHolder.userRank.setTypeface(MyTableView.typeAatB_Mahsa);
	    	drawerHolder.userCredit.setTypeface(MyTableView.typeAatB_Mahsa);
	    	
	    	
	    	drawerHolder.headerLayout = (LinearLayout) view.findViewById(R.id.headerLayout);
	    	drawerHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
	    	drawerHolder.imageLayout = (RelativeLayout) view.findViewById(R.id.imageLayout);
            view.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerItemHolder) view.getTag();
        }
            
            // The layout params come from the list parent through inflate(..., parent, false), so
            // they are AbsListView params that can be resized here.
            final AbsListView.LayoutParams params =
            		(AbsListView.LayoutParams) view.getLayoutParams(); 
            	
            // The first row is the taller user header: with heightRatio 1.5 it gets 540 px and
            // every other row 225 px.
            if (position==0)
            	params.height = (int) (360*heightRatio);
            else
            	params.height = (int) (150*heightRatio);
            
        	view.setLayoutParams(params);
        	
            final int pos = position;
        	// The drawer is looked up in the hosting Activity so the click listener can close it.
        	DrawerLayout drawer = (DrawerLayout) ((Activity) context).findViewById(R.id.drawer_layout);
            view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The dimension fragment is added only when the back stack is empty, so
					// repeated taps stack no copies; the drawer closes either way.
					if (pos == 9){
		           		new SoundClass(context).onChangePageSound();
		        		MainActivity.sendDataToSite = false;
		        		FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
		        		if (fm.getBackStackEntryCount() == 0){
		        			DimenFragment dimenFragment = new DimenFragment();
			        		fm.beginTransaction().replace(R.id.frag_place, dimenFragment, "dimenFragment").
			        		addToBackStack(null).commit();
			        		MainActivity.newsTV.clearAnimation();
			        		MainActivity.playPuzzle.clearAnimation();
		        		}
		        							        		 
						drawer.closeDrawers();    
											}
					
					else if (pos != 0){
						MainActivity.musicShouldPause = false;
						Intent myIntent = new Intent(((Activity) context).getBaseContext(),HelpActivityA.class);
						Log.d("coord", "CustomDrawerAdapter::Im here"); 
						
						myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// The help activity gets the row position as "helpNumber" to choose its
						// content.
						myIntent.putExtra("helpNumber",pos);
						((Activity) context).startActivityForResult(myIntent, 0);
		            	}
	            }
	        });
        
        // Text size is in raw pixels scaled by heightRatio, e.g. 45 px at ratio 1.5.
        drawerHolder.ItemName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*heightRatio);
        drawerHolder.ItemName.setTextColor(Color.BLACK);
        drawerHolder.title.setTypeface(MyTableView.typeAatB_Mahsa);

        
        // Exactly one of the three layouts is made visible per bind; the others become INVISIBLE
        // and keep their space.
        if (dItem.isImage()){
        	// A new DatabaseHandler is created on each bind of the header row to count solved
        	// puzzles.
        	DatabaseHandler db = new DatabaseHandler (context);

        	drawerHolder.headerLayout.setVisibility(View.INVISIBLE);
        	drawerHolder.itemLayout.setVisibility(View.INVISIBLE);
        	drawerHolder.imageLayout.setVisibility(View.VISIBLE);
        	
        	drawerHolder.userName.setText("ناوبان سوم : " + MainActivity.UserName);
        	drawerHolder.userScore.setText(MyTableView.scores + " امتیاز از " + db.GetSolvedPuzzleCount() + " ماموریت");
        	// Shows "--" until MainActivity.userRank has a value.
        	drawerHolder.userRank.setText("رتبه: " + (MainActivity.userRank != null? MainActivity.userRank : "--"));
        	drawerHolder.userCredit.setText("اعتبار:" + MainActivity.credits);
        }
        else if (dItem.getTitle()!=null) {
        	drawerHolder.headerLayout.setVisibility(View.VISIBLE);
        	drawerHolder.itemLayout.setVisibility(View.INVISIBLE);
        	drawerHolder.imageLayout.setVisibility(View.INVISIBLE);
        	drawerHolder.title.setText(dItem.getTitle());
        }
        else{
        	drawerHolder.headerLayout.setVisibility(View.INVISIBLE);
        	drawerHolder.imageLayout.setVisibility(View.INVISIBLE);
        	drawerHolder.itemLayout.setVisibility(View.VISIBLE);
        	drawerHolder.ItemName.setText(dItem.getItemName());
        	drawerHolder.icon.setImageDrawable(view.getResources().getDrawable(dItem.getImgResID()));

        }

        return view;
    }

    /**
     * Holds one row's child views so getView finds them through the view's tag.
     */
    private static class DrawerItemHolder {
        TextView ItemName, userName, userScore, userRank, userCredit;
        ImageView icon, image;
        TextView title;
        LinearLayout headerLayout, itemLayout;
        RelativeLayout imageLayout;
    }
}
