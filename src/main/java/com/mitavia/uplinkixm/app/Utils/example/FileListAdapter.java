/*
 * Feeds a list view with rows built from AudioListModel entries. getCount, getItem and getView all
 * read the list passed to the constructor, which is kept by reference, so remove() and any outside
 * change to that list alter what is shown. getView reuses recycled rows through a ViewHolder kept
 * as each row's tag. An empty list still yields one blank row. Each filled row shows the name
 * without its extension, the info text, and send, saved and format icons that follow the model's
 * flags.
 */
package com.mitavia.uplinkixm.app.Utils.example;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavia.uplinkixm.app.R;
import com.mitavia.uplinkixm.app.Utils.AudioFile;
import com.mitavia.uplinkixm.app.Utils.AudioListModel;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList data;
    /**
     * Static, so each new adapter replaces the inflater for every instance, and getView uses
     * whichever one was set last.
     */
    private static LayoutInflater inflater = null;
    public Resources res;
    /**
     * Holds the model of the row that getView filled most recently; it is overwritten on each
     * call.
     */
    AudioListModel tempValues = null;
    int i = 0;

    /*************  FileListAdapter Constructor *****************/
    public FileListAdapter(Activity a, ArrayList d, Resources resLocal) {

        /********** Take passed values **********/
        activity = a;
        data = d;
        res = resLocal;

        /***********  Layout inflator to call external xml layout () **********************/
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {

        // An empty list still reports one row, so getView can draw a single blank placeholder row.
        if (data.size() <= 0)
            return 1;
        return data.size();
    }

    public Object getItem(int position) {
        // Returns null on an empty list even though getCount reports 1, so asking for position 0
        // then does not throw.
        return data.size() == 0 ? null : data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void remove(AudioListModel audiolistmodel){

        // ArrayList.remove(Object) drops only the first element equal to the argument. Nothing
        // here asks the view to redraw.
        data.remove(audiolistmodel);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

            // A null convertView means there is no recycled row. The row is inflated, and its
            // child views are cached in a ViewHolder tag so that recycled rows skip findViewById.
            if(convertView==null){

                /****** Inflate complex_row.xml file for each row ( Defined below ) *******/
                vi = inflater.inflate(R.layout.complex_row, null);

                /****** View Holder Object to contain complex_row.xml file elements ******/

                holder = new ViewHolder();
                holder.name=(TextView)vi.findViewById(R.id.name);
                holder.info=(TextView)vi.findViewById(R.id.info);
                holder.sendImage=(ImageView)vi.findViewById(R.id.item_icon_send);
                holder.saveImage=(ImageView)vi.findViewById(R.id.item_icon_saved);
                holder.formatImage=(ImageView)vi.findViewById(R.id.item_icon_format);
                vi.setTag(holder);
            }else
                holder=(ViewHolder)vi.getTag();

            // Placeholder row: only the name is blanked. The icons and info keep whatever a
            // recycled row last showed.
            if(data.size()<=0)
            {
                holder.name.setText("");
            }
            else
            {
                /***** Get each Model object from Arraylist ********/
                // The list must hold AudioListModel objects, or this cast fails.
                tempValues = (AudioListModel) data.get( position );

                /************  Set Model values in Holder elements ***********/

                if (tempValues.getName().matches("\\d\\d\\d\\d-\\d\\d-\\d\\d.*$")) {

                    // Names that start with four digits, a dash, two digits, a dash and two digits
                    // first pass through AudioFile.removeDayFromFilename, and then lose their
                    // extension.
                    String fileName = AudioFile.removeDayFromFilename(tempValues.getName());
                    holder.name.setText(cutFileExtension(fileName));
                }else{
                    holder.name.setText(cutFileExtension(tempValues.getName()));
                }

                holder.info.setText(tempValues.getInfo() );
                // Icons are looked up by resource name at run time. All three are reset on every
                // call, the format icon to the wav label, so a recycled row does not keep the
                // previous row's images.
                holder.sendImage.setImageResource(res.getIdentifier("com.mitavia.uplinkixm.app:drawable/" + "email_icon_38px", null, null));
                holder.saveImage.setImageResource(res.getIdentifier("com.mitavia.uplinkixm.app:drawable/" + "speicher_icon_38px", null, null));
                holder.formatImage.setImageResource(res.getIdentifier("com.mitavia.uplinkixm.app:drawable/" + "label_wav_bw", null, null));

                // Visibility is set in both branches because a recycled row would otherwise keep
                // the previous row's state.
                if (tempValues.isSaved() == false){
                    holder.saveImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.saveImage.setVisibility(View.VISIBLE);
                }
                if (tempValues.isSend()  == false){
                    holder.sendImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.sendImage.setVisibility(View.VISIBLE);
                }
                if (tempValues.getFormat()  == null){
                    holder.formatImage.setVisibility(View.INVISIBLE);
                } else {

                    // The format is compared with localized string resources. If it matches none
                    // of the three, the icon stays the wav label set above and keeps whatever
                    // visibility the recycled view had.
                    if (tempValues.getFormat().equals(activity.getString(R.string.bwf_format))){
                        holder.formatImage.setImageResource(res.getIdentifier("com.mitavia.uplinkixm.app:drawable/" + "label_bwf_bw", null, null));
                        holder.formatImage.setVisibility(View.VISIBLE);
                    } else if (tempValues.getFormat().equals(activity.getString(R.string.wav_format))){
                        holder.formatImage.setImageResource(res.getIdentifier("com.mitavia.uplinkixm.app:drawable/" + "label_wav_bw", null, null));
                        holder.formatImage.setVisibility(View.VISIBLE);
                    } else if (tempValues.getFormat().equals(activity.getString(R.string.mp2_format))){
                        holder.formatImage.setImageResource(res.getIdentifier("com.mitavia.uplinkixm.app:drawable/" + "label_mp2_bw", null, null));
                        holder.formatImage.setVisibility(View.VISIBLE);
                    }

                }

            }

        return vi;
    }

    /********* Create a holder Class to contain inflated xml file elements *********/
    public static class ViewHolder{

        public TextView name;
        public TextView info;
        public ImageView sendImage;
        public ImageView saveImage;
        public ImageView formatImage;

    }

    /**
     * Keeps the text before the last dot: "take.final.wav" becomes "take.final". A null name, an
     * empty name, or a name with no dot gives null.
     */
    private String cutFileExtension(String filename){

        String result = null;
        if ((filename != null) && (filename.length() > 0)) {
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex != -1) {
                result = filename.substring(0, dotIndex);
            }
        }
        return result;
    }

}
