/*
 * Serves item_issue views for a grid from a list of issues. Recycled views are filled in full on
 * every call, so price and progress are reset for issues that lack them. updateIssues reads each
 * row again to show progress that download threads wrote; setIssues swaps the list without
 * notifying, which updateAllIssues does.
 */
package com.maven.mavenflip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The grid of issues: cover, title, the price of a buy-access issue and the progress of a download.
 */
public class IssueAdapter extends BaseAdapter {
    private final Context ctx;
    private ArrayList<Issue> issues;

    public IssueAdapter(Context c, ArrayList<Issue> in) {
        ctx = c;
        issues = in;
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int position) {
        return issues.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Database row id, so an item keeps its id when the list reorders.
        return issues.get(position).getDbId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.item_issue, parent, false);
        }
        Issue issue = issues.get(position);
        // An empty or null cover leaves the image view as it is.
        if (issue.getCover() != null && !issue.getCover().isEmpty()) {
            Picasso.with(ctx).load(issue.getCover()).into((ImageView) convertView.findViewById(R.id.cover));
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(issue.getTitulo());
        TextView price = (TextView) convertView.findViewById(R.id.price);
        // getAcesso gives an empty string for null, so no null check is needed here; the match
        // ignores case.
        boolean buy = issue.getAcesso().equalsIgnoreCase(ctx.getString(R.string.type_access_buy));
        price.setText(buy ? issue.getPriceShown() : "");
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
        boolean downloading = issue.getDownloadStatus() == 10 || issue.getDownloadStatus() == 20;
        progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        // Status 20 with max 12 and actual 5 shows five of twelve.
        progress.setMax(issue.getDownloadMax());
        progress.setProgress(issue.getDownloadActual());
        return convertView;
    }

    /** Reads each issue's download status and progress again. */
    public void updateIssues() {
        MavenFlipApp app = (MavenFlipApp) ctx.getApplicationContext();
        for (int i = 0; i < issues.size(); i++) {
            Issue issue = app.getDatasourcereadonly().getIssue(issues.get(i).getDbId());
            // null when the row is gone; the old entry then stays.
            if (issue != null) {
                issues.set(i, issue);
            }
        }
        notifyDataSetChanged();
    }

    public void setIssues(ArrayList<Issue> in) {
        issues = in;
    }

    public void updateAllIssues() {
        notifyDataSetChanged();
    }
}
