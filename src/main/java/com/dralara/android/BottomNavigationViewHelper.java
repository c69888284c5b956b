/*
 * Sets up the app's bottom navigation bar. enableNavigation shows each item's icon in its own
 * colours and, on a tap, starts the activity tied to that item's id. Each launch asks the system
 * to reuse an instance of that activity already in the task instead of stacking a new one.
 */
package com.dralara.android;

import android.content.Context;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationViewHelper {

    public static void setupBottomNavigationView(BottomNavigationView bottomNavigationView){

    }




    public static void enableNavigation(final Context context, BottomNavigationView view){

        // Passing null turns off the bar's tint, so each icon keeps the colours of its own
        // drawable.
        view.setItemIconTintList(null);

        view.setOnItemSelectedListener(item -> {
            switch (item.getItemId()){
                case R.id.my_timbre:
                    Intent intent0 = new Intent(context, MyTimbreActivity.class);
                    // Only this destination gets an extra, telling the target activity to open on
                    // item 0.
                    intent0.putExtra("setCurrentItem",0);
                    // CLEAR_TOP with SINGLE_TOP brings back an instance of the activity already in
                    // the task, closing the activities above it, and hands it this intent. Without
                    // these flags each tap would stack a new copy.
                    intent0.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent0);
                    break;

                case R.id.search:
                    Intent intent1 = new Intent(context, FindFriendActivity.class);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent1);
                    break;

                case R.id.post_feed:
                    Intent intent2 = new Intent(context, PrivatePostActivity.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent2);
                    break;

                case R.id.home:
                    Intent intent3 = new Intent(context, MainActivity.class);
                    intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent3);
                    break;

                case R.id.profile:
                    Intent intent4 = new Intent(context, ProfileActivity.class);
                    intent4.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent4);
                    break;

            }
            // Returning false tells the bar not to mark the tapped item as selected. The activity
            // that opens sets its own state.
            return false;
        });




    }
}
