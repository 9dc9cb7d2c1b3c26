/*
 * Shows each saved image path as a square thumbnail and opens or deletes the image on a tap or a
 * long press. The constructor works out the cell size and readies the shared Universal Image
 * Loader. onCreateViewHolder sizes each cell, and onBindViewHolder loads the thumbnail and wires
 * both listeners to the path of that row. The tapped path reaches SavedImageActivity through the
 * static AppHelper.file_saved_image_path rather than an intent extra, so it must be set before
 * startActivity.
 */
package com.quaranor.dashcam.autoblackbox.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaranor.dashcam.autoblackbox.AppHelper;
import com.quaranor.dashcam.autoblackbox.ImagesListActivity;
import com.quaranor.dashcam.autoblackbox.R;
import com.quaranor.dashcam.autoblackbox.SavedImageActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Square thumbnails for the three-column grid of ImagesListActivity. The path list is the
 * activity's shared list, kept by reference, so ImagesListActivity.resetdata refills it in place.
 */
public class ImagesListAdapter extends RecyclerView.Adapter<ImagesListAdapter.MyViewHolder>
{
    Context context;
    ArrayList<String> array_string_mywork;
    ImageLoader imageLoader;
    DisplayImageOptions image_loader_options;
    /**
     * Side of each square cell in pixels, worked out once here from the width at construction. For
     * example, 1080 / 3 gives 360; with integer division 1081 also gives 360 and leaves one pixel
     * spare.
     */
    int item_size;

    public ImagesListAdapter(Context context, ArrayList<String> array_string_mywork)
    {
        this.context = context;
        this.array_string_mywork = array_string_mywork;
        // Three squares fill the screen width.
        item_size = context.getResources().getDisplayMetrics().widthPixels / 3;

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is initialised only if nothing has done so
        // yet; any earlier configuration stays in place.
        if (!imageLoader.isInited())
        {
            imageLoader.init(new ImageLoaderConfiguration.Builder(context).build());
        }
        // The loader drawable stands in while loading, for an empty URI and on failure. RGB_565
        // takes 2 bytes per pixel instead of the 4 of ARGB_8888, halving thumbnail memory but
        // dropping transparency, and considerExifParams turns camera photos upright.
        image_loader_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .showImageForEmptyUri(R.drawable.loader)
                .showImageOnFail(R.drawable.loader)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView img_mywork;

        public MyViewHolder(View view)
        {
            super(view);
            img_mywork = view.findViewById(R.id.img_mywork);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Inflating against the parent, without attaching, is what gives the view non-null layout
        // params for the size set below.
        View view = LayoutInflater.from(context).inflate(R.layout.row_images_list, parent, false);
        ViewGroup.LayoutParams layoutParam = view.getLayoutParams();
        layoutParam.width = item_size;
        layoutParam.height = item_size;
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position)
    {
        // The path is read once at bind time and captured for both listeners, so each listener
        // acts on the image this row showed.
        final String path = array_string_mywork.get(position);
        imageLoader.displayImage("file:///" + path, holder.img_mywork, image_loader_options);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Must be set before the activity starts, because SavedImageActivity reads the
                // image to show from this static.
                AppHelper.file_saved_image_path = path;
                Intent intent = new Intent(context, SavedImageActivity.class);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                DeleteImage(path);
                // Returning true consumes the long press, so the tap listener does not also open
                // the image.
                return true;
            }
        });
    }

    private void DeleteImage(final String path)
    {
        // Asks for confirmation first; only the positive button deletes anything.
        new MaterialDialog.Builder(context)
                .content(R.string.delete_dilog_content_img)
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
                        // The result of delete is ignored. If the file stays, the rescan that
                        // follows finds it again and it stays in the grid.
                        new File(path).delete();
                        // Rescans the folder into the shared list and refreshes this adapter.
                        ImagesListActivity.resetdata();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        // The negative button only closes the dialog and leaves the file and the
                        // list as they were.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public int getItemCount()
    {
        // Reads the shared list's current size, so a refill done elsewhere changes the count once
        // the adapter is notified.
        return array_string_mywork.size();
    }
}
