/*
 * Shows a list of Model_Video rows in a RecyclerView, each row holding the video's name and its
 * duration as formatted by helper_functions.secToTime. The adapter keeps the list it was given by
 * reference and reads it on every bind and count. The RecyclerView must be notified whenever that
 * list changes.
 */
package com.jalriro.toolset.vdl.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalriro.toolset.vdl.R;
import com.jalriro.toolset.vdl.helpers.helper_functions;
import com.jalriro.toolset.vdl.models.Model_Video;

import java.util.ArrayList;

public class Adapter_VideoFolder extends RecyclerView.Adapter<Adapter_VideoFolder.ViewHolder> {

    private final ArrayList<Model_Video> al_video;

    public Adapter_VideoFolder(ArrayList<Model_Video> al_video) {
        this.al_video = al_video;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With attachToRoot false the parent supplies layout parameters, and RecyclerView attaches
        // the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Model_Video video = al_video.get(position);
        holder.tv_name.setText(video.getName());
        // The stored value is passed as is; the gallery test expects 125000 to show as 2:05, so
        // durations are milliseconds.
        holder.tv_duration.setText(helper_functions.secToTime(video.getDuration()));
    }

    @Override
    public int getItemCount() {
        return al_video.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_duration;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_duration = itemView.findViewById(R.id.tv_duration);
        }
    }
}
