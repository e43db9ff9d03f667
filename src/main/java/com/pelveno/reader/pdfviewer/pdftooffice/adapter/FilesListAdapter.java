/*
 * Lists files newest first, one row per file, showing the name, size, a type icon and a relative
 * modified time, and turns a row tap into a conversion choice. A tap needs a network connection
 * and then opens a dialog. For a PDF, the chosen option number 1 to 4 and the path go to the
 * static OnClickDataPassPDF listener. For Word, Excel or PowerPoint files, a PDF or text target
 * goes to the static OnClickDataPassFile listener inside a ConversionsModelClass. After either
 * choice the static ChangeTab listener runs and the host activity may be finished, while rename
 * callbacks from ConversionListAdapter swap a file in place and refresh the list.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FilesListAdapter extends BaseAdapter implements ConversionListAdapter.RenameFileName{
    private final Activity activity;
    private ArrayList<File> files;
    /**
     * When true, the host activity is finished after any conversion option in either dialog is
     * chosen.
     */
    private boolean isFinish;

    /**
     * Passed to Utility.checkFileExist when resolving the target path of a non-PDF conversion.
     */
    DatabaseHandler databaseHandler;
    /**
     * One instance shared by every row's dialog. Each non-PDF tap overwrites its fields before
     * handing it to the listener, so the listener receives the same object every time.
     */
    private ConversionsModelClass conversionsModelClass = new ConversionsModelClass();

    public FilesListAdapter(final Activity activity, ArrayList<File> files , boolean isFinish) {
        this.activity = activity;

        // Sorts the caller's list in place, and the adapter keeps that same list object, so the
        // caller sees the newest-first order too.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Reversed arguments give descending order: a file modified at 2000 ms sorts
                // before one modified at 1000 ms.
                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
            }
        });
        this.files = files;

        this.isFinish = isFinish;
        databaseHandler = new DatabaseHandler(activity);
        // Registers this adapter so that renames done through ConversionListAdapter reach rename
        // below.
        ConversionListAdapter.setOnRenameListener(this);
    }

    /**
     * Static, so one listener serves every instance of this adapter. It receives the option number
     * 1 to 4 and the PDF's path.
     */
    private static OnClickDataPassPDF onClickDataPassPDF;

    public interface OnClickDataPassPDF {
        void onClickPDF(int pos , String from);
    }

    public static void setOnClickPDFDataPassListener(OnClickDataPassPDF listener) {
        onClickDataPassPDF = listener;
    }

    /**
     * Called after an option in either dialog, once the matching data listener has run.
     */
    private static ChangeTab changeTab;

    public interface ChangeTab {
        void changeTabPosition();
    }

    public static void setOnClickChangeTabListener(ChangeTab listener) {
        changeTab = listener;
    }

    /**
     * Receives the shared conversionsModelClass once a PDF or text target is chosen for a non-PDF
     * file.
     */
    private static OnClickDataPassFile onClickDataPassFile;

    public interface OnClickDataPassFile {
        void onClickFile(ConversionsModelClass conversionsModelClass);
    }

    public static void setOnClickDocDataPassListener(OnClickDataPassFile listener) {
        onClickDataPassFile = listener;
    }


    @Override
    public int getCount() {
        // The row count follows the list size, which rename keeps constant because it replaces
        // entries rather than adding them.
        return files.size();
    }

    /**
     * Returns the position itself, not the File, so callers needing the file must index the list
     * they passed in.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // Inflates and looks up child views only for a fresh row. Recycled rows reuse the holder
        // stored in the view's tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(R.layout.row_single_file, parent, false);

            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.filename.setText(files.get(position).getName());
        holder.filename.setSelected(true);

        holder.size.setText(Utility.getFileSize(files.get(position)));

        // The extension match ignores case, so REPORT.PDF gets the PDF icon. The doc/docx,
        // xls/xlsx and ppt/pptx pairs each share one icon.
        if (Utility.getFileExtension(files.get(position)).equalsIgnoreCase("pdf")) {
            holder.icon.setImageResource(R.mipmap.pdf);
        } else if (Utility.getFileExtension(files.get(position)).equalsIgnoreCase("doc") ||
                Utility.getFileExtension(files.get(position)).equalsIgnoreCase("docx")) {
            holder.icon.setImageResource(R.mipmap.doc);
        } else if (Utility.getFileExtension(files.get(position)).equalsIgnoreCase("xls") ||
                Utility.getFileExtension(files.get(position)).equalsIgnoreCase("xlsx")) {
            holder.icon.setImageResource(R.mipmap.excel);
        } else if (Utility.getFileExtension(files.get(position)).equalsIgnoreCase("ppt") ||
                Utility.getFileExtension(files.get(position)).equalsIgnoreCase("pptx")) {
            holder.icon.setImageResource(R.mipmap.ppt);
        }

        // Day, abbreviated month, year and 24-hour time, used when the file is neither from today
        // nor from yesterday.
        SimpleDateFormat timeformatter = new SimpleDateFormat("dd,MMM yyyy HH:mm");
        SimpleDateFormat dateformatter = new SimpleDateFormat("dd/MMM/yyyy");

        Date fileDate = new Date(files.get(position).lastModified());
        Date c = new Date();

        // Today's, yesterday's and the file's dates are formatted with the same dd/MMM/yyyy
        // pattern and compared as strings, so only the calendar day matters. A file changed today
        // at 09:05 shows "Today,  09:05", with two spaces because the time pattern starts with
        // one.
        String format = dateformatter.format(c);
        SimpleDateFormat df = new SimpleDateFormat("dd/MMM/yyyy");
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Calendar.add rolls the month and year as needed, so on the first of a month "yesterday"
        // is the last day of the previous month.
        cal.add(Calendar.DATE, -1);
        String yesterdayAsString = df.format(cal.getTime());
        String fileLastDate = dateformatter.format(fileDate);

        if (format.equalsIgnoreCase(fileLastDate)) {
            SimpleDateFormat formatter2 = new SimpleDateFormat(" HH:mm");
            holder.modified.setText("Today, " + formatter2.format(fileDate));
        } else if (yesterdayAsString.equalsIgnoreCase(fileLastDate)) {
            SimpleDateFormat formatter2 = new SimpleDateFormat(" HH:mm");
            holder.modified.setText("Yesterday, " + formatter2.format(fileDate));
        } else {
            holder.modified.setText(timeformatter.format(fileDate));
        }

        // The listener is set again on every bind so that a recycled row acts on its current
        // position's file.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {

                // Without a connection only a toast is shown and no dialog opens.
                if (Utility.isNetworkConnected(activity)) {

                    if (Utility.getFileExtension(files.get(position)).equalsIgnoreCase("pdf")) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // PDF files get the four-option layout. The numbers 1 to 4 are passed on
                        // unchanged, and their meaning is left to the OnClickDataPassPDF listener.
                        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.select_conversion_pdf_to_all, null));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        ImageView close_iv = dialog.findViewById(R.id.close_iv);
                        close_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        RelativeLayout to_rl_1 = dialog.findViewById(R.id.toRl1);
                        to_rl_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each of the four options sends its own number with the file
                                // path. The order is the same in all four: data listener, tab
                                // switch, dismiss, then finish only when isFinish is set.
                                onClickDataPassPDF.onClickPDF(1, files.get(position).toString());
                                changeTab.changeTabPosition();
                                dialog.dismiss();
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        });

                        RelativeLayout to_rl_2 = dialog.findViewById(R.id.toRl2);
                        to_rl_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickDataPassPDF.onClickPDF(2, files.get(position).toString());
                                changeTab.changeTabPosition();
                                dialog.dismiss();
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        });

                        RelativeLayout to_rl_3 = dialog.findViewById(R.id.toRl3);
                        to_rl_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickDataPassPDF.onClickPDF(3, files.get(position).toString());
                                changeTab.changeTabPosition();
                                dialog.dismiss();
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        });

                        RelativeLayout to_rl_4 = dialog.findViewById(R.id.toRl4);
                        to_rl_4.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onClickDataPassPDF.onClickPDF(4, files.get(position).toString());
                                changeTab.changeTabPosition();
                                dialog.dismiss();
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        });
                        dialog.show();

                    } else {

                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // Non-PDF files get a two-option layout whose icons and labels are filled
                        // in below from the source type.
                        dialog.setContentView(activity.getLayoutInflater().inflate(R.layout.select_conversion_one_to, null));
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

                        ImageView close_iv = dialog.findViewById(R.id.close_iv);
                        close_iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        // Stays empty for an extension outside the Word, Excel and PowerPoint
                        // groups. The labels are then just "PDF" and "Text", and this tap does not
                        // set the model's from value.
                        String ext = "";

                        ImageView from_iv1 = dialog.findViewById(R.id.from_iv1);
                        ImageView to_iv1 = dialog.findViewById(R.id.to_iv1);
                        TextView conversion_tv1 = dialog.findViewById(R.id.conversion_tv1);

                        ImageView from_iv2 = dialog.findViewById(R.id.from_iv2);
                        ImageView to_iv2 = dialog.findViewById(R.id.to_iv2);
                        TextView conversion_tv2 = dialog.findViewById(R.id.conversion_tv2);

                        // The source path, status and url go into the shared model before the
                        // dialog shows, so each click handler only adds the target type and target
                        // path.
                        conversionsModelClass.setFromPath(files.get(position).getAbsolutePath());
                        conversionsModelClass.setStatus("1");
                        conversionsModelClass.setUrl("");

                        File sourceFile = new File(files.get(position).toString());
                        // Final so the click handlers can use it to build target paths under
                        // Constants.MY_DIR.
                        final String filename = Utility.getFileName(sourceFile);

                        if (Utility.getFileExtension(sourceFile).equalsIgnoreCase("doc") ||
                                Utility.getFileExtension(sourceFile).equalsIgnoreCase("docx")) {
                            from_iv1.setImageResource(R.mipmap.doc);
                            from_iv2.setImageResource(R.mipmap.doc);
                            conversionsModelClass.setFrom("doc");
                            ext = "Word To ";
                        } else if (Utility.getFileExtension(sourceFile).equalsIgnoreCase("xls") ||
                                Utility.getFileExtension(sourceFile).equalsIgnoreCase("xlsx")) {
                            from_iv1.setImageResource(R.mipmap.excel);
                            from_iv2.setImageResource(R.mipmap.excel);
                            conversionsModelClass.setFrom("xls");
                            ext = "Excel To ";
                        } else if (Utility.getFileExtension(sourceFile).equalsIgnoreCase("ppt") ||
                                Utility.getFileExtension(sourceFile).equalsIgnoreCase("pptx")) {
                            from_iv1.setImageResource(R.mipmap.ppt);
                            from_iv2.setImageResource(R.mipmap.ppt);
                            conversionsModelClass.setFrom("ppt");
                            ext = "PPT To ";

                        }

                        to_iv1.setImageResource(R.mipmap.pdf);
                        conversion_tv1.setText(ext + "PDF");

                        RelativeLayout to_rl_1 = dialog.findViewById(R.id.toRl1);
                        to_rl_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The target is Constants.MY_DIR plus the source name from
                                // Utility.getFileName plus ".pdf". Utility.checkFileExist, given
                                // the database handler, returns the File whose path becomes the
                                // model's toPath.
                                String filepath = Constants.MY_DIR + filename + ".pdf";

                                conversionsModelClass.setTo("pdf");
                                File file = Utility.checkFileExist(databaseHandler, filepath);
                                conversionsModelClass.setToPath(file.toString());

                                // The listener runs before the tab change and the dismissal, and
                                // before the activity is finished when isFinish is set.
                                onClickDataPassFile.onClickFile(conversionsModelClass);
                                changeTab.changeTabPosition();
                                dialog.dismiss();
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        });

                        to_iv2.setImageResource(R.mipmap.txt);
                        conversion_tv2.setText(ext + "Text");

                        RelativeLayout to_rl_2 = dialog.findViewById(R.id.toRl2);
                        to_rl_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Resolved the same way as the PDF target, but with a .txt suffix
                                // and "txt" as the target type.
                                String filepath = Constants.MY_DIR + filename + ".txt";

                                conversionsModelClass.setTo("txt");
                                File file = Utility.checkFileExist(databaseHandler, filepath);
                                conversionsModelClass.setToPath(file.toString());

                                onClickDataPassFile.onClickFile(conversionsModelClass);
                                changeTab.changeTabPosition();
                                dialog.dismiss();
                                if (isFinish) {
                                    activity.finish();
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                }
            }
        });
        return view;
    }

    @Override
    public void rename(File oldPath, File newPath) {

        // indexOf compares with File.equals, which compares paths. A path not in this list is
        // ignored and no refresh happens.
        int index = files.indexOf(oldPath);
        if (index >=0){
            files.set(index,newPath);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row rather than on every
     * getView.
     */
    private class ViewHolder {
        ImageView icon;
        TextView filename;
        TextView size;
        TextView modified;
        RelativeLayout relativeLayout;

        ViewHolder(View v) {
            icon = v.findViewById(R.id.file_icon);
            filename = v.findViewById(R.id.filename);
            size = v.findViewById(R.id.filesize);
            modified = v.findViewById(R.id.modified);
            relativeLayout = v.findViewById(R.id.row_file_rl);
        }
    }
}
