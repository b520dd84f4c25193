/*
 * Binds each PDF object to a row showing its name; the array is held by reference and read again
 * on every bind and tap.
 */
package com.privelio.tenthapp.modules.pdf_files;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;

import org.json.JSONArray;

/**
 * Lists pdf_list_v8's "list_pdf" by name; a tap opens the file's link in a viewer. The list may be
 * null (no "list_pdf" in the reply), which shows no rows.
 */
public class FilesAdapter extends RecyclerView.Adapter<FilesAdapter.ViewHolder> {

    public Context context;
    public JSONArray list_pdf;

    public FilesAdapter(Context context, JSONArray list_pdf) {
        this.context = context;
        this.list_pdf = list_pdf;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.files_recyclerview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Only called for positions below getItemCount, so with a null list it is never reached.
        viewHolder.pdfNameText.setText(list_pdf.optJSONObject(position).optString("pdf_name"));
    }

    @Override
    public int getItemCount() {
        // Returning zero rows for a null list keeps onBindViewHolder from ever touching it.
        return list_pdf == null ? 0 : list_pdf.length();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView pdfNameText;
        public LinearLayout pdfButton;

        public ViewHolder(View itemView) {
            super(itemView);
            pdfNameText = itemView.findViewById(R.id.pdfNameText);
            pdfButton = itemView.findViewById(R.id.pdfButton);
            pdfButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is read at tap time from the row's current adapter position;
                    // Uri.parse does not check it, and ACTION_VIEW lets whichever installed app
                    // handles that URI open it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(list_pdf.optJSONObject(getAdapterPosition()).optString("pdf_link")));
                    context.startActivity(intent);
                }
            });
        }
    }
}
