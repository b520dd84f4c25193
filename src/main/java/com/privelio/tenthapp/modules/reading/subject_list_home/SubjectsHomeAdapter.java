/*
 * Binds each entry of the "list_subject" array in the given JSON object to a row that shows the
 * subject name and a picture chosen by the entry's image name. A tap on a row starts one of two
 * activities. Entries whose "subject_division_state" is "1" open the sub-category screen, with the
 * entry's "subject_division" array passed as text. Every other entry opens the chapter list
 * directly. Before either launch, the tapped entry's id and lower-cased image name are written to
 * the static subjectId and subjectName fields. The JSON object is read again on every bind, count
 * and click, not copied into row data.
 */
package com.privelio.tenthapp.modules.reading.subject_list_home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privelio.tenthapp.R;
import com.privelio.tenthapp.modules.reading.chapter_list.ChapterList;
import com.privelio.tenthapp.modules.reading.sub_category_subject_list.SubCategorySubject;

import org.json.JSONException;
import org.json.JSONObject;

public class SubjectsHomeAdapter extends RecyclerView.Adapter<SubjectsHomeAdapter.ViewHolder>{
    private static final String TAG = SubjectsHomeAdapter.class.getSimpleName();
    public Context context;
    public JSONObject jsonObject;
    /**
     * Written on each row tap before the next screen starts. Because the field is static, it is
     * shared by every adapter instance: the last tapped subject wins, and the value stays "" until
     * the first tap.
     */
    public static String subjectId = "";
    /**
     * Holds the lower-cased "subject_image_name", not "subject_name". For example, an image name
     * of "Social Science" is stored as "social science".
     */
    public static String subjectName = "";

    /**
     * The context is used both to start activities and to load drawables. getItemCount calls
     * length() directly on optJSONArray("list_subject"), so the object must carry a "list_subject"
     * array.
     */
    public SubjectsHomeAdapter(Context context, JSONObject jsonObject, RecyclerView subjectsHomeRecyclerview){
        this.context = context;
        this.jsonObject = jsonObject;

    }



    //Holds the subject button and name of one row; a click opens the sub categories or the chapter list
    class ViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout adLayout;
        public RelativeLayout subjectButton;
        public TextView subjectText;


        public ViewHolder(View itemView){
            super(itemView);

            subjectButton = itemView.findViewById(R.id.subjectButton);
            subjectText = itemView.findViewById(R.id.subjectText);


            subjectButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                    // The entry is picked by getAdapterPosition() at click time, not by a position
                    // captured at bind time. optString gives "" for a missing state, so such an
                    // entry takes the chapter-list branch.
                    if(jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_division_state").equals("1")){
                        Intent subCategoryIntent = new Intent(context,SubCategorySubject.class);
                        try {
                            // Lower-cased here, which is the same form onBindViewHolder compares
                            // against when choosing a picture.
                            subjectName =  jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_image_name").toLowerCase();
                            subjectId = jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_id");
                            // The division array travels as its JSON text, so the receiver must
                            // parse it back. Unlike the opt calls, getJSONArray throws
                            // JSONException when the key is absent or not an array. That jumps
                            // past startActivity, after subjectName and subjectId have already
                            // been set.
                            subCategoryIntent.putExtra("subcategory",String.valueOf(jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).getJSONArray("subject_division")));
                            subCategoryIntent.putExtra("subjectId",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_id"));
                            subCategoryIntent.putExtra("subjectName",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_name"));
                            subCategoryIntent.putExtra("subjectCost",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_cost"));
                            subCategoryIntent.putExtra("subjectPaymentId",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_payment_id"));
                            subCategoryIntent.putExtra("subjectImageName",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_image_name"));


                            context.startActivity(subCategoryIntent);
                        } catch (JSONException e) {

                        }

                    }else {
                        subjectName =  jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_image_name").toLowerCase();

                        subjectId = jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_id");

                        Intent detailViewIntent = new Intent(context,ChapterList.class);
                        // Only this branch sends "subjectDivisionId" and the "from" extra.
                        // optString yields "" when the entry has no "subject_division_id".
                        detailViewIntent.putExtra("subjectDivisionId",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_division_id"));
                        detailViewIntent.putExtra("subjectId",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_id"));
                        detailViewIntent.putExtra("subjectName",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_name"));
                        detailViewIntent.putExtra("subjectCost",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_cost"));
                        detailViewIntent.putExtra("subjectPaymentId",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_payment_id"));
                        detailViewIntent.putExtra("subjectImageName",jsonObject.optJSONArray("list_subject").optJSONObject(getAdapterPosition()).optString("subject_image_name"));
                        detailViewIntent.putExtra("from","home");

                        context.startActivity(detailViewIntent);
                    }
                }
            });
        }
    }

    @Override
    public SubjectsHomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // attachToRoot is false because RecyclerView attaches the row itself. Inflating from the
        // parent's context gives the row the list's theme.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subjects_recyclerview,parent,false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        try {

            // optJSONObject returns null past the array's end. The optString call on that null
            // then throws, and the catch below handles it.
            holder.subjectText.setText(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_name"));


            // Only these five lower-cased names get a picture; any other name gets the layout's
            // default background back, so a recycled row drops an earlier row's picture.
            if(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_image_name").toLowerCase().equals("tamil")){

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.tamil));

            }else if(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_image_name").toLowerCase().equals("english")){

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.english));

            }else if(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_image_name").toLowerCase().equals("maths")){

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.maths));

            }else if(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_image_name").toLowerCase().equals("science")){

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.science));

            }else if(jsonObject.optJSONArray("list_subject").optJSONObject(position).optString("subject_image_name").toLowerCase().equals("social science")){

                holder.subjectButton.setBackground(context.getResources().getDrawable(R.drawable.social));

            }else {

                holder.subjectButton.setBackgroundResource(R.color.subjectDefault);

            }








        } catch (Exception e) {
            e.printStackTrace();
            Log.e("adapter", "onBindViewHolder: "+e.getMessage() );
        }
    }


    @Override
    public int getItemCount()
    {
         // Read from the array on every call. The count therefore follows the array's current
         // length whenever RecyclerView asks.
         return  jsonObject.optJSONArray("list_subject").length();

    }



}
