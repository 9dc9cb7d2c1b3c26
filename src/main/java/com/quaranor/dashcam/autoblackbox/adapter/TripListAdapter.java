/*
 * Binds each saved trip to a row showing its name and date. A tap copies the trip's name, video
 * path, position string and speed string into AppHelper statics before opening the player. A long
 * press asks for confirmation, then deletes the database row, the video and its subtitle file, and
 * removes the row from the list. The list is held by reference, so these removals also change the
 * caller's list. When the last row goes, the hosting activity's empty view is shown.
 */
package com.quaranor.dashcam.autoblackbox.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quaranor.dashcam.autoblackbox.AppHelper;
import com.quaranor.dashcam.autoblackbox.R;
import com.quaranor.dashcam.autoblackbox.VideoPlayerActivity;
import com.quaranor.dashcam.autoblackbox.classes.TripClassData;
import com.quaranor.dashcam.autoblackbox.sqlite.DBHandler;

import java.io.File;
import java.util.ArrayList;

/**
 * One row per saved trip in VideoListActivity. A tap plays the trip, a long press deletes it with
 * its video and subtitle file.
 */
public class TripListAdapter extends RecyclerView.Adapter<TripListAdapter.MyViewHolder>
{
    Context context;
    /**
     * Shared with the caller, not copied; DeleteTrip removes entries from it directly.
     */
    ArrayList<TripClassData> tripClassDataList;

    public TripListAdapter(Context context, ArrayList<TripClassData> tripClassDataList)
    {
        this.context = context;
        this.tripClassDataList = tripClassDataList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView txt_trip_name, txt_trip_date;

        public MyViewHolder(View view)
        {
            super(view);
            txt_trip_name = view.findViewById(R.id.txt_trip_name);
            txt_trip_date = view.findViewById(R.id.txt_trip_date);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.row_trip_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position)
    {
        // The trip object, not the position, is captured, because rows removed earlier can shift
        // positions before a listener fires.
        final TripClassData trip = tripClassDataList.get(position);
        holder.txt_trip_name.setText(trip.Trip_Name);
        holder.txt_trip_date.setText(trip.Trip_Date);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // VideoPlayerActivity reads the trip to play from these statics.
                AppHelper.Trip_Name = trip.Trip_Name;
                // Trip_Date is not set here and keeps whatever value it held before.
                AppHelper.Trip_Video_Path = trip.Trip_Video_Path;
                AppHelper.Trip_LatLng_array = trip.Trip_Latitude_Longitude_array;
                AppHelper.Trip_Current_Speed = trip.Trip_Curr_Speed;
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                DeleteTrip(trip);
                // Returning true consumes the long press, so the row's tap listener does not also
                // start playback.
                return true;
            }
        });
    }

    private void DeleteTrip(final TripClassData trip)
    {
        new MaterialDialog.Builder(context)
                .content(R.string.delete_dilog_content_video)
                .positiveText(R.string.gps_dilog_yes)
                .negativeText(R.string.gps_dilog_no)
                .backgroundColor(context.getResources().getColor(R.color.dialog_bg))
                .contentColor(context.getResources().getColor(R.color.white))
                .positiveColor(context.getResources().getColor(R.color.white))
                .negativeColor(context.getResources().getColor(R.color.white))
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // The row is removed by Trip_ID before the files. If a file delete then
                        // fails, the trip is still gone from the list and the database.
                        new DBHandler(context).deleteTrip(trip.Trip_ID);

                        // The subtitle file sits beside the video under the same base name.
                        String video_path = trip.Trip_Video_Path;
                        // Starts as the whole path, so a name with no extension simply gets ".srt"
                        // appended.
                        String srt_path = video_path;
                        int dot = video_path.lastIndexOf('.');
                        // The dot must come after the last slash, so a dot in a folder name is not
                        // taken for the extension. For example, "/a/trips/t1.mp4" gives
                        // "/a/trips/t1" and then "/a/trips/t1.srt", while "/a/my.trips/t1" keeps
                        // the whole path and gives "/a/my.trips/t1.srt".
                        if (dot > video_path.lastIndexOf('/'))
                        {
                            srt_path = video_path.substring(0, dot);
                        }
                        // Both delete results are ignored, so a missing video or subtitle file
                        // does not stop the removal.
                        new File(video_path).delete();
                        new File(srt_path + ".srt").delete();

                        // Looks the trip up again at the time of deletion; -1 means it is no
                        // longer in the list, and then nothing is removed or notified.
                        int position = tripClassDataList.indexOf(trip);
                        if (position != -1)
                        {
                            tripClassDataList.remove(position);
                            // Notifies just this removal, so later rows shift up without a full
                            // rebind.
                            notifyItemRemoved(position);
                        }

                        // The empty view lives in the hosting activity, so it can only be shown
                        // when the adapter was given an Activity as its context.
                        if (tripClassDataList.size() == 0 && context instanceof Activity)
                        {
                            ((Activity) context).findViewById(R.id.no_video_relative).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // Cancelling leaves the row, the files and the database untouched.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public int getItemCount()
    {
        // Follows the shared list, so it drops by one after each delete here.
        return tripClassDataList.size();
    }
}
