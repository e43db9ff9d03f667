/*
 * Shows every saved file conversion as a RecyclerView row and drives each conversion through its
 * network steps. The list is read once from DatabaseHandler, and each row's status string decides
 * what onBindViewHolder draws. Binding a row in status 1 starts the request chain for its from/to
 * pair: Handler callbacks and AsyncHttpResponseHandler subclasses each parse one reply and send
 * the next request, ending in a download that sets status 4 or in onFail. Each step builds its
 * shared Handler field just before creating the request that receives it, so that order must be
 * kept. The static sizePass and renameFileName listeners are called directly, so hosts must set
 * them before any row is removed or renamed.
 */
package com.pelveno.reader.pdfviewer.pdftooffice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.pelveno.reader.pdfviewer.pdftooffice.R;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.PdfViewActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.activities.TextViewerActivity;
import com.pelveno.reader.pdfviewer.pdftooffice.customview.RoundedProgressBar;
import com.pelveno.reader.pdfviewer.pdftooffice.database.DatabaseHandler;
import com.pelveno.reader.pdfviewer.pdftooffice.model.ConversionsModelClass;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Constants;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.ResponseCodes;
import com.pelveno.reader.pdfviewer.pdftooffice.utility.Utility;
import com.pelveno.reader.pdfviewer.pdftooffice.webapis.DownLoadGetTask;
import com.pelveno.reader.pdfviewer.pdftooffice.webapis.PDFToTxtTask;
import com.pelveno.reader.pdfviewer.pdftooffice.webapis.SendGetRequest;
import com.pelveno.reader.pdfviewer.pdftooffice.webapis.SendPostJSONRequest;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionListAdapter extends RecyclerView.Adapter<ConversionListAdapter.MyViewHolder> {
    /**
     * Receives the reply to the PDF-to-Word create request. initTaskHandlerPDFToWord replaces it
     * for each conversion, and SendGetRequest is given the current object at construction, so a
     * request already sent keeps its own handler even after the field is rebuilt.
     */
    private Handler initTaskHandlerWord;
    /**
     * Shared by two flows: both initGetStatusHandlerPDFToWord and initStartHandlerPDFToPPT assign
     * it and then pass it at once to a SendPostJSONRequest for their start call, so the value only
     * has to last until that constructor runs.
     */
    private Handler getStatusHandlerPDF;
    /**
     * Receives the PDF-to-PPT create reply. It is built by initTaskHandlerPDFToPPT right before
     * the SendGetRequest that uses it.
     */
    private Handler initTaskHandlerPDF;
    /**
     * Receives the PPT-to-PDF create reply. It is built by initTaskHandlerPPTToPDF and handed at
     * once to a SendGetRequest in onBindViewHolder.
     */
    private Handler initTaskHandlerPPTToPDFHandler;
    /**
     * Receives the reply to the PPT-to-PDF start request. It is built by initStartHandlerPPTToPDF
     * in DataResponseHandlerPPTToPDF.onSuccess.
     */
    private Handler getStatusHandlerPPTToPDF;
    /**
     * Receives each getIsConverted poll reply for PDF-to-Excel. It is rebuilt before every poll so
     * each request carries a handler bound to the right conversion and URL.
     */
    private Handler getStatusHandlerPDFToExcel;
    /**
     * Static, so every adapter instance reports removals to whichever listener was set last. It is
     * told after each row removal so the host can refresh whatever it shows about the list size.
     */
    private static SizePass sizePass;
    /**
     * Static like sizePass. It is called after a rename has been written to the record and the
     * list, with the file before and after.
     */
    private static RenameFileName renameFileName;
    /**
     * Used as the Context for inflation, dialogs, toasts, intents, string lookups and every
     * AsyncHttpClient post. Its main-thread Handlers also rely on it being alive while replies
     * arrive.
     */
    private final Activity activity;
    /**
     * Poll counter for the Doc-to-PDF and Excel-to-PDF ConvertFile requests. Each conversion sets
     * it to 1 when it first posts ConvertFile, each non-true reply adds one, and polling stops once
     * it passes 4.
     */
    private int statusCount = 1;
    /**
     * Receives progress and the end signal from PDFToTxtTask. It is set by initPDFToText just
     * before the task is created.
     */
    private Handler pdfToTxtHandler;
    /**
     * One field serves every flow's download step. Each caller runs initDownloadFileHandler and
     * then builds DownLoadGetTask right away, so the task holds the handler for its own
     * conversion.
     */
    private Handler downloadFileHandler;
    /**
     * Receives ConvertFile replies for Doc-to-PDF. Each re-poll rebuilds it before creating the
     * next SendPostJSONRequest.
     */
    private Handler startHandlerDocToPDF;
    /**
     * Receives ConvertFile replies for Excel-to-PDF. Like startHandlerDocToPDF, it is rebuilt
     * before each re-post.
     */
    private Handler startHandlerExcelToPDF;
    /**
     * Every status change that must survive goes through here, since a new adapter rebuilds its
     * list only from getAllConversions.
     */
    private DatabaseHandler databaseHandler;
    /**
     * Row positions are indexes into this list. Callbacks that arrive later find their row again
     * with indexOf on the model object they captured, because rows above it may have been removed
     * in the meantime.
     */
    private List<ConversionsModelClass> conversionsList;

    /**
     * Reads the list from the database once. After that, the list changes only through this
     * adapter's own edits, which are mirrored to the database as they happen.
     */
    public ConversionListAdapter(Activity activity) {
        this.activity = activity;
        databaseHandler = new DatabaseHandler(activity);
        conversionsList = databaseHandler.getAllConversions();
    }

    /**
     * Stores the listener in a static field, so it outlives the adapter and is shared by all
     * instances.
     */
    public static void setCountPass(SizePass sizePass) {
        ConversionListAdapter.sizePass = sizePass;
    }

    /**
     * Stores the rename listener statically. The rename button in the info dialog calls it without
     * checking it, so it must be set first.
     */
    public static void setOnRenameListener(RenameFileName renameFileName) {
        ConversionListAdapter.renameFileName = renameFileName;
    }

    /**
     * Callback with no arguments: the host only learns that a row was removed and must query the
     * new size itself.
     */
    public interface SizePass {
        void count();
    }

    /**
     * Called with the file before and after renameTo, once the record and row already point at the
     * new path.
     */
    public interface RenameFileName {
        void rename(File oldFile, File newFile);
    }

    @Override
    public int getItemCount() {
        // Counts rows in the in-memory list, which can hold records whose files have since
        // vanished; those are pruned only when a row is clicked or bound.
        return conversionsList.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.converter_item, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Holds the views of one inflated row so binding can reuse them without repeated lookups. The
     * two LinearLayouts act as the tap targets that open the output file.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowRelativeLayout;
        LinearLayout iconsLinearLayout, fileNameLinearLayout;
        ImageView fromIV, toIV;
        TextView filenameTV, msgTV;
        RoundedProgressBar uploadingProgress, downloadProgress;
        ImageView retryIV, infoIV;

        MyViewHolder(View view) {
            super(view);
            rowRelativeLayout = view.findViewById(R.id.row_convert_file);
            iconsLinearLayout = view.findViewById(R.id.leftLayout);
            fileNameLinearLayout = view.findViewById(R.id.filenameLL);
            fromIV = view.findViewById(R.id.from_iv1);
            toIV = view.findViewById(R.id.to_iv1);
            filenameTV = view.findViewById(R.id.filename);
            msgTV = view.findViewById(R.id.msg);
            uploadingProgress = view.findViewById(R.id.upload_progress);
            downloadProgress = view.findViewById(R.id.download_progress);
            retryIV = view.findViewById(R.id.retry_iv);
            infoIV = view.findViewById(R.id.info_iv);
        }
    }

    /**
     * Opens the converted output by path suffix: "pdf" goes to PdfViewActivity under the extra
     * "filename", "txt" to TextViewerActivity under "filepath", and anything else to an
     * ACTION_VIEW chooser. If the output no longer exists, the record and row are dropped instead.
     */
    private void openBook(ConversionsModelClass conversionsModelClass) {
        File file = new File(conversionsModelClass.getToPath());
        if (file.exists()) {
            // endsWith is case sensitive and checks no dot, so "A.PDF" takes the generic
            // ACTION_VIEW branch while "notes.txt" goes to the text viewer.
            if (file.toString().endsWith("pdf")) {
                Intent intent = new Intent(activity, PdfViewActivity.class);
                intent.putExtra("filename", file.toString());
                activity.startActivity(intent);
            } else if (file.toString().endsWith("txt")) {
                Intent intent = new Intent(activity, TextViewerActivity.class);
                intent.putExtra("filepath", file.toString());
                activity.startActivity(intent);
            } else {
                Intent target = new Intent(Intent.ACTION_VIEW);
                Uri uri;
                // From API 23 the file is exposed through the FileProvider authority string as a
                // content URI; older versions get a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file);
                } else {
                    uri = Uri.fromFile(file);
                }
                // The read grant lets the receiving app open the content URI returned by
                // FileProvider.
                target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // A wildcard application type leaves it to the installed apps that match to decide
                // which can open the file.
                target.setDataAndType(uri, "application/*");
                activity.startActivity(target);
            }
        } else {
            // The record is deleted before the row goes, so a stale entry is not reloaded by the
            // next adapter.
            databaseHandler.deleteConversion(conversionsModelClass.getId());
            Utility.ToastMassage(activity, "File does not exist !!!");
            // The position is looked up by object rather than taken from the caller, since
            // openBook is reached from dialogs whose captured position may be out of date.
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsList.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, conversionsList.size());
            // The host learns of the removal only after the list and adapter are consistent.
            sizePass.count();
        }
    }

    /**
     * Builds the handler that a DownLoadGetTask reports to, replacing downloadFileHandler, so the
     * task must be constructed right after this call. A message with what DOWNLOADING whose text
     * lacks "done" is progress. Any other message ends the download, and the output file's
     * existence alone then decides between status 4 and onFail. Also, msg.obj must be non-null.
     */
    private void initDownloadFileHandler(final ConversionsModelClass conversionsModelClass) {
        downloadFileHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The row is looked up on every message because rows above it may be removed
                // during a long download.
                int pos = conversionsList.indexOf(conversionsModelClass);

                if (msg.what == ResponseCodes.DOWNLOADING && !msg.obj.toString().contains("done")) {
                    // Progress arrives as "total,done". For "2000,500" this gives 500 * 100 / 2000
                    // = 25 percent, with the multiply done in long before the divide so integer
                    // division keeps precision.
                    long totalSize = Long.parseLong(msg.obj.toString().split(",")[0]);
                    long downloadedSize = Long.parseLong(msg.obj.toString().split(",")[1]);
                    int downloadPercent = (int) ((downloadedSize * 100) / totalSize);

                    // Progress is kept in memory only; the database sees the final status 4 here
                    // or 0 from onFail.
                    conversionsModelClass.setStatus("3");
                    conversionsModelClass.setDownloadProgress(downloadPercent);
                    conversionsList.set(pos, conversionsModelClass);
                    notifyItemChanged(pos);
                } else {
                    if (new File(conversionsModelClass.getToPath()).exists()) {
                        conversionsModelClass.setStatus("4");
                        // Status 4 is persisted, so on the next load the row shows the size, the
                        // info button and its open areas.
                        databaseHandler.updateConversion(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        // Every completed download offers the rating dialog, whose Open button
                        // leads to openBook for this same record.
                        displayRatingDialog(conversionsModelClass);
                    } else {
                        onFail(conversionsModelClass);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds a titleless full-width dialog with three buttons. Cancel just closes it, Open runs
     * openBook and then the interstitial ad, and Rate opens this package's store listing. Nothing
     * is recorded, so it appears after every successful conversion.
     */
    private void displayRatingDialog(final ConversionsModelClass conversionsModelClass) {
        Dialog rateDialog = new Dialog(activity);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        // Inflated without a parent, so the window size below decides the dialog width.
        View dialogView = layoutInflater.inflate(R.layout.layout_rate_dialog, null);
        rateDialog.setContentView(dialogView);
        // The window size is set after setContentView so the dialog spans the screen width and
        // fits its content in height.
        rateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final TextView cancelBtn = rateDialog.findViewById(R.id.btnCancel);
        final TextView openBtn = rateDialog.findViewById(R.id.btnOpen);
        final TextView rateBtn = rateDialog.findViewById(R.id.btnRateNow);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        openBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openBook runs first and can remove the row if the output has vanished since the
                // download finished.
                openBook(conversionsModelClass);
                rateDialog.dismiss();
                Utility.interstitialAdShow(activity);
            }
        });
        rateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listing URL is built from getPackageName so it follows whatever application
                // id the app is installed under.
                String playStoreUrl = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse(playStoreUrl));
                activity.startActivity(rateIntent);
                rateDialog.dismiss();
            }
        });

        rateDialog.show();
    }

    /**
     * Handles the reply to the PDF-to-Word start request. It expects status "1" and message "ok",
     * plus a result that holds a link; it stores the link, moves the row to 3 and downloads into
     * toPath. Any other reply, or a parse error, marks the row failed.
     */
    private void initGetStatusHandlerPDFToWord(final ConversionsModelClass conversionsModelClass) {
        getStatusHandlerPDF = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String response = msg.obj.toString();

                try {
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status");
                    String message = jsonObjectMain.getString("message");

                    if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                        // result is read as text and parsed again as its own object before link is
                        // taken from it.
                        JSONObject jsonObjectSub = new JSONObject(jsonObjectMain.getString("result"));
                        String link = jsonObjectSub.getString("link").trim();

                        conversionsModelClass.setStatus("3");
                        conversionsModelClass.setUrl(link);
                        // The link is persisted together with status 3 before the download starts.
                        databaseHandler.updateConversion(conversionsModelClass);
                        int pos = conversionsList.indexOf(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        // Offline, the row stays at 3 with the link saved and nothing is
                        // downloaded; only a toast is shown.
                        if (Utility.isNetworkConnected(activity)) {
                            File outputFile = new File(conversionsModelClass.getToPath());

                            // Creates the output folder so DownLoadGetTask can create the file;
                            // the mkdirs result is not checked.
                            File outputFolder = new File(outputFile.getParent());
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }

                            // The handler must be rebuilt before the task is constructed, because
                            // the task takes the current field value and another flow may have
                            // replaced it.
                            initDownloadFileHandler(conversionsModelClass);
                            DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                            downLoadGetTask.execute(link);
                        } else {
                            Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                        }
                    } else {
                        onFail(conversionsModelClass);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * First step of PDF-to-Word: reads task_id from the create reply, then uploads the source as
     * multipart field "file" to upload?task=<task_id>. DataResponseHandlerPDFToDoc then receives
     * the upload progress and the reply.
     */
    private void initTaskHandlerPDFToWord(final ConversionsModelClass conversionsModelClass) {
        initTaskHandlerWord = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String response = msg.obj.toString();
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status");
                    String message = jsonObjectMain.getString("message");

                    String taskIDStr;
                    if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                        taskIDStr = jsonObjectMain.getString("task_id");

                        // The task id is handed to the upload handler because the start request
                        // body must repeat it.
                        DataResponseHandlerPDFToDoc dataResponseHandlerPDFToDoc = new DataResponseHandlerPDFToDoc(conversionsModelClass, taskIDStr);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

                        RequestParams requestParams = new RequestParams();
                        try {
                            // RequestParams opens the file here, so a source deleted since binding
                            // throws FileNotFoundException and the row is marked failed rather
                            // than removed.
                            requestParams.put("file", new File(conversionsModelClass.getFromPath()));
                            // 1,800,000 ms is 30 minutes for both the connect and the response
                            // timeout, which leaves room for large uploads.
                            asyncHttpClient.setConnectTimeout(1800000);
                            asyncHttpClient.setResponseTimeout(1800000);
                            asyncHttpClient.post(activity, Constants.getBaseURLPDFToWord() + "upload?task=" + taskIDStr, requestParams, dataResponseHandlerPDFToDoc);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            onFail(conversionsModelClass);
                        }
                    } else {
                        onFail(conversionsModelClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * Status codes on each conversion: "0" failed, with the retry button shown. "1" queued;
     * binding such a row sends the first request of its from/to flow. "2" started or uploading,
     * with the upload bar. "3" downloading the result, with the download bar. "4" finished; only
     * here do the row open the file and the info button show. Any other value leaves the row's
     * views as they were.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // These values are read once per bind; the click listeners below re-read conversionsList
        // at click time so they see renames and status changes.
        final ConversionsModelClass conversionsModelClass = conversionsList.get(position);
        final String from = conversionsModelClass.getFrom();
        final String to = conversionsModelClass.getTo();
        final String toPath = conversionsModelClass.getToPath();
        final String status = conversionsModelClass.getStatus();

        // A from value outside these four sets no image, so a recycled holder keeps the icon it
        // showed before.
        if (from.equalsIgnoreCase("pdf")) {
            holder.fromIV.setImageResource(R.mipmap.pdf);
        } else if (from.equalsIgnoreCase("doc")) {
            holder.fromIV.setImageResource(R.mipmap.doc);
        } else if (from.equalsIgnoreCase("xls")) {
            holder.fromIV.setImageResource(R.mipmap.excel);
        } else if (from.equalsIgnoreCase("ppt")) {
            holder.fromIV.setImageResource(R.mipmap.ppt);
        }

        // Any target other than pdf, doc, xls or ppt is drawn with the txt icon, matching the
        // PDF-to-text branch below.
        if (to.equalsIgnoreCase("pdf")) {
            holder.toIV.setImageResource(R.mipmap.pdf);
        } else if (to.equalsIgnoreCase("doc")) {
            holder.toIV.setImageResource(R.mipmap.doc);
        } else if (to.equalsIgnoreCase("xls")) {
            holder.toIV.setImageResource(R.mipmap.excel);
        } else if (to.equalsIgnoreCase("ppt")) {
            holder.toIV.setImageResource(R.mipmap.ppt);
        } else {
            holder.toIV.setImageResource(R.mipmap.txt);
        }

        File fileName = new File(toPath);
        // The row title is the last path component of toPath, so a rename or a free-name pick
        // shows up on the next bind.
        holder.filenameTV.setText(fileName.getName());
        if (status.equalsIgnoreCase("0")) {
            holder.msgTV.setText(activity.getResources().getString(R.string.retry_file));
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            holder.retryIV.setVisibility(View.VISIBLE);
            holder.uploadingProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.GONE);

            // Both tap areas stay disabled in statuses 0 through 3, so openBook is reached only
            // once the output is meant to be complete.
            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("1")) {
            // Binding is the trigger. A bind of a row in status 1 sends the first request of its
            // flow and moves the row to 2 at once, in the list and the database, so a rebind
            // before the first callback, in this adapter or a new one, only redraws it. The
            // callbacks then move it on to 3.
            if (Utility.isNetworkConnected(activity)) {
                conversionsModelClass.setStatus("2");
                databaseHandler.updateConversion(conversionsModelClass);
                if (from.equalsIgnoreCase("pdf")) {
                    if (to.equalsIgnoreCase("doc")) {
                        // conversionsList.get(position) is the same object as
                        // conversionsModelClass, so every callback edits the row that was bound.
                        initTaskHandlerPDFToWord(conversionsList.get(position));
                        SendGetRequest sendGetRequest = new SendGetRequest(activity, initTaskHandlerWord);
                        // The timestamp makes every create URL different.
                        sendGetRequest.execute(Constants.getBaseURLPDFToWord() + "create?timestamp=" + System.currentTimeMillis());
                    } else if (to.equalsIgnoreCase("xls")) {
                        // PDF-to-Excel has no create step: the source goes straight up as
                        // "Filedata", and DataResponseHandlerPDFToExcel takes over from the reply.
                        RequestParams requestParams = new RequestParams();
                        try {
                            requestParams.put("Filedata", new File(conversionsList.get(position).getFromPath()));

                            DataResponseHandlerPDFToExcel dataResponseHandlerPDFToExcel = new DataResponseHandlerPDFToExcel(conversionsList.get(position));
                            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                            asyncHttpClient.post(activity, Constants.getBaseURLPDFToExcel() + "upload.instant.php", requestParams, dataResponseHandlerPDFToExcel);
                        } catch (FileNotFoundException e) {
                            Utility.ToastMassage(activity, "File not found  !!!");
                            // Unlike the failures in later steps, which call onFail and offer
                            // retry, a missing source at bind time drops the row outright.
                            removeAfterLayout(conversionsModelClass);
                        }
                    } else if (to.equalsIgnoreCase("ppt")) {
                        initTaskHandlerPDFToPPT(conversionsList.get(position));
                        SendGetRequest sendGetRequest = new SendGetRequest(activity, initTaskHandlerPDF);
                        sendGetRequest.execute(Constants.getBaseURLPDFToPPT() + "create?timestamp=" + System.currentTimeMillis());
                    } else {
                        // Every pdf target other than doc, xls or ppt is handled by PDFToTxtTask,
                        // which reports through pdfToTxtHandler.
                        initPDFToText(conversionsList.get(position));
                        PDFToTxtTask pdfToTxtTask = new PDFToTxtTask(conversionsList.get(position), pdfToTxtHandler);
                        pdfToTxtTask.execute();
                    }
                } else {
                    if (Utility.isNetworkConnected(activity)) {
                        if (from.equalsIgnoreCase("doc")) {
                            if (to.equalsIgnoreCase("pdf")) {
                                // The 8-character token names the upload;
                                // DataResponseHandlerDocToPDF later builds InputFileName from it,
                                // so the same token must reach both.
                                String randomNumberInput = Utility.getRandomAlphaNumeric(8);
                                File file = new File(conversionsList.get(position).getFromPath());

                                RequestParams requestParams = new RequestParams();
                                requestParams.put("name", file.getName());
                                // chunk 0 of 1 chunks sends the whole file in a single part.
                                requestParams.put("chunk", "0");
                                requestParams.put("chunks", "1");
                                requestParams.put("Random", randomNumberInput);
                                try {
                                    requestParams.put("file", file);
                                    DataResponseHandlerDocToPDF dataResponseHandlerDocToPDF = new DataResponseHandlerDocToPDF(file, conversionsList.get(position), randomNumberInput);
                                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                                    asyncHttpClient.post(activity, Constants.getBaseURLWordToPDF() + "Upload.ashx", requestParams, dataResponseHandlerDocToPDF);
                                } catch (FileNotFoundException e) {
                                    Utility.ToastMassage(activity, "File not found  !!!");
                                    removeAfterLayout(conversionsModelClass);
                                }
                            } else {
                                // A doc source with any target other than pdf takes this branch,
                                // which asks the service for txt output.
                                File file = new File(conversionsList.get(position).getFromPath());
                                RequestParams requestParams = new RequestParams();
                                try {
                                    requestParams.put("filedata", file);
                                    requestParams.put("version_code", "127");
                                    requestParams.put("output_format", "txt");
                                    DataResponseHandlerDocToTxt dataResponseHandlerDocToTxt = new DataResponseHandlerDocToTxt(file, conversionsList.get(position));
                                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                                    asyncHttpClient.post(activity, Constants.getBaseURLWordToTxt() + "android_doc2txt2.php", requestParams, dataResponseHandlerDocToTxt);
                                } catch (FileNotFoundException e) {
                                    Utility.ToastMassage(activity, "File not found  !!!");
                                    removeAfterLayout(conversionsModelClass);
                                }
                            }
                        } else if (from.equalsIgnoreCase("xls")) {
                            // Same upload-then-ConvertFile sequence as doc to pdf, but against the
                            // Excel-to-PDF base and with DataResponseHandlerExcelToPDF.
                            if (to.equalsIgnoreCase("pdf")) {
                                String randomNumberInput = Utility.getRandomAlphaNumeric(8);
                                File file = new File(conversionsList.get(position).getFromPath());
                                RequestParams requestParams = new RequestParams();
                                requestParams.put("name", file.getName());
                                requestParams.put("chunk", "0");
                                requestParams.put("chunks", "1");
                                requestParams.put("Random", randomNumberInput);
                                try {
                                    requestParams.put("file", file);
                                    DataResponseHandlerExcelToPDF dataResponseHandlerExcelToPDF = new DataResponseHandlerExcelToPDF(file, conversionsList.get(position), randomNumberInput);
                                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                                    asyncHttpClient.post(activity, Constants.getBaseURLExcelToPDF() + "Upload.ashx", requestParams, dataResponseHandlerExcelToPDF);
                                } catch (FileNotFoundException e) {
                                    Utility.ToastMassage(activity, "File not found  !!!");
                                    removeAfterLayout(conversionsModelClass);
                                }
                            } else {
                                // An xls source with any target other than pdf goes to the batch
                                // conversion endpoint with txt as the target format.
                                File file = new File(conversionsList.get(position).getFromPath());
                                RequestParams requestParams = new RequestParams();
                                try {
                                    requestParams.put("file", file);
                                    requestParams.put("targetformat", "txt");
                                    requestParams.put("code", "86000");
                                    requestParams.put("filelocation", "local");
                                    DataResponseHandlerExcelToTxt dataResponseHandlerExcelToTxt = new DataResponseHandlerExcelToTxt(file, conversionsList.get(position));
                                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                                    asyncHttpClient.post(activity, Constants.getBaseURLExcelToTxt() + "convert-batch-win.php", requestParams, dataResponseHandlerExcelToTxt);
                                } catch (FileNotFoundException e) {
                                    Utility.ToastMassage(activity, "File not found  !!!");
                                    removeAfterLayout(conversionsModelClass);
                                }
                            }
                        } else if (from.equalsIgnoreCase("ppt")) {
                            if (to.equalsIgnoreCase("pdf")) {
                                // PPT-to-PDF starts like PDF-to-Word and PDF-to-PPT, with a create
                                // request whose task_id feeds the upload.
                                initTaskHandlerPPTToPDF(conversionsList.get(position));
                                SendGetRequest sendGetRequest = new SendGetRequest(activity, initTaskHandlerPPTToPDFHandler);
                                sendGetRequest.execute(Constants.getBaseURLPPTToPDF() + "create?timestamp=" + System.currentTimeMillis());
                            } else {
                                // A ppt source with any target other than pdf uses the same batch
                                // endpoint parameters as xls to txt, under the PPT-to-Txt base.
                                File file = new File(conversionsList.get(position).getFromPath());
                                RequestParams requestParams = new RequestParams();
                                try {
                                    requestParams.put("file", file);
                                    requestParams.put("targetformat", "txt");
                                    requestParams.put("code", "86000");
                                    requestParams.put("filelocation", "local");
                                    DataResponseHandlerPPTToTxt dataResponseHandlerPPTToTxt = new DataResponseHandlerPPTToTxt(file, conversionsList.get(position));
                                    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                                    asyncHttpClient.post(activity, Constants.getBaseURLPPTToTxt() + "convert-batch-win.php", requestParams, dataResponseHandlerPPTToTxt);
                                } catch (FileNotFoundException e) {
                                    Utility.ToastMassage(activity, "File not found  !!!");
                                    removeAfterLayout(conversionsModelClass);
                                }
                            }
                        }
                    } else {
                        Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                    }
                }
            } else {
                // Offline, the status is left at 1 and nothing is saved, so the next bind of this
                // row tries again.
                Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
            }

            // This bind still draws the queued look; the first onProgress callback rebinds the row
            // in the uploading state.
            holder.msgTV.setText(activity.getResources().getString(R.string.converting_file));
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));

            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.GONE);

            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("2")) {
            holder.msgTV.setText(activity.getResources().getString(R.string.uploading_file));
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));

            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.VISIBLE);
            // The bar shows the percent last stored by the upload handler's onProgress.
            holder.uploadingProgress.setProgress(conversionsList.get(position).getUploadProgress());

            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.GONE);

            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("3")) {
            String downloadingFileStr = activity.getResources().getString(R.string.downloading_file);
            String txtStr = holder.msgTV.getText().toString();
            // The text is only replaced when it differs, so the frequent progress rebinds only
            // update the bar and the colour.
            if (!txtStr.equalsIgnoreCase(downloadingFileStr)) {
                holder.msgTV.setText(activity.getResources().getString(R.string.downloading_file));
            }
            holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));

            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.GONE);

            holder.downloadProgress.setVisibility(View.VISIBLE);
            holder.infoIV.setVisibility(View.GONE);
            // The percent comes from the download or PDFToTxtTask handler, which set it before
            // notifying.
            holder.downloadProgress.setProgress(conversionsList.get(position).getDownloadProgress());

            holder.iconsLinearLayout.setEnabled(false);
            holder.fileNameLinearLayout.setEnabled(false);

        } else if (status.equalsIgnoreCase("4")) {
            File file = new File(toPath);
            // The row remains enabled even when the output is missing; the next tap goes through
            // openBook or the info button, which then drop it.
            if (file.exists()) {
                holder.msgTV.setText(Utility.getFileSize(file));
                holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            } else {
                holder.msgTV.setText("File does not exist");
                holder.msgTV.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
            }

            holder.retryIV.setVisibility(View.GONE);
            holder.uploadingProgress.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.infoIV.setVisibility(View.VISIBLE);

            holder.iconsLinearLayout.setEnabled(true);
            holder.fileNameLinearLayout.setEnabled(true);
        }

        // Each listener captures the bind-time position. After a removal, notifyItemRangeChanged
        // rebinds the later rows so their listeners get the new positions.
        holder.retryIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry needs the source, not the output. If the source is present and the device
                // online, the row goes back to 1 and the rebind from notifyItemChanged restarts
                // its whole flow.
                File file = new File(conversionsList.get(position).getFromPath());

                if (file.exists()) {
                    if (Utility.isNetworkConnected(activity)) {
                        conversionsList.get(position).setStatus("1");
                        databaseHandler.updateConversion(conversionsList.get(position));
                        notifyItemChanged(position);
                    } else {
                        Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                    }
                } else {
                    // A source that has gone leaves nothing to retry, so the record and row are
                    // deleted.
                    databaseHandler.deleteConversion(conversionsList.get(position).getId());
                    conversionsList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, conversionsList.size());
                    Utility.ToastMassage(activity, activity.getString(R.string.file_not_found));
                    sizePass.count();
                }
            }
        });

        holder.infoIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ad is shown before the existence check, so it appears on every tap of the
                // info button.
                Utility.interstitialAdShow(activity);
                File file1 = new File(conversionsList.get(position).getToPath());
                if (file1.exists()) {
                    // The info dialog offers open, share, details, rename, remove and delete. Each
                    // option reads the record through conversionsList.get(position) when tapped.
                    final Dialog infoDialog = new Dialog(activity);
                    infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater layoutInflaterAdb = activity.getLayoutInflater();
                    final View dialogView = layoutInflaterAdb.inflate(R.layout.information_layout, null);
                    infoDialog.setContentView(dialogView);
                    ImageView closeIV = infoDialog.findViewById(R.id.close_iv);
                    closeIV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            infoDialog.dismiss();
                        }
                    });

                    RelativeLayout openFileRL = dialogView.findViewById(R.id.open_file_rl);
                    openFileRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openBook(conversionsList.get(position));
                            infoDialog.dismiss();
                        }
                    });

                    RelativeLayout shareFileRL = dialogView.findViewById(R.id.share_file_rl);
                    shareFileRL.setOnClickListener(new View.OnClickListener() {
                        @SuppressLint("WrongConstant")
                        @Override
                        public void onClick(View view) {
                            final File file2 = new File(conversionsList.get(position).getToPath());

                            String fromStr1 = conversionsList.get(position).getFrom().toUpperCase();
                            String toStr1 = conversionsList.get(position).getTo().toUpperCase();

                            // Sharing always uses the FileProvider URI, whatever the API level,
                            // unlike openBook.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider_authority), file2);

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("application/" + Utility.getFileExtension(file2));
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_SUBJECT, fromStr1 + " To " + toStr1);
                            // The same content URI goes both as text and as the stream, so both
                            // kinds of receiving app get something.
                            intent.putExtra(Intent.EXTRA_TEXT, uri);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);

                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setType("application/*");
                            // Opens a chooser rather than a fixed app, with the from and to
                            // formats in upper case as the subject, for example "DOC To PDF".
                            activity.startActivity(Intent.createChooser(intent, "Share with..."));
                            infoDialog.dismiss();
                        }
                    });

                    // Details shows the output's name, size, full path and last-modified time,
                    // each read from the file when tapped.
                    RelativeLayout detailRL = dialogView.findViewById(R.id.detail_iv_file_rl);
                    detailRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog detailDialog = new Dialog(activity);
                            detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater layoutInflaterAdb = activity.getLayoutInflater();
                            final View detailView = layoutInflaterAdb.inflate(R.layout.detail_dialog, null);
                            detailDialog.setContentView(detailView);
                            ImageView closeIV = detailDialog.findViewById(R.id.close_iv);
                            closeIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    detailDialog.dismiss();
                                }
                            });

                            File file2 = new File(conversionsList.get(position).getToPath());
                            TextView nameTV = detailDialog.findViewById(R.id.name_tv);
                            nameTV.setText(file2.getName());
                            TextView sizeTV = detailDialog.findViewById(R.id.size_tv);
                            sizeTV.setText(Utility.getFileSize(file2));
                            TextView locationTV = detailDialog.findViewById(R.id.location_tv);
                            locationTV.setText(file2.toString());
                            TextView modifiedTV = detailDialog.findViewById(R.id.modified_tv);
                            modifiedTV.setText(Utility.lastModified(file2));

                            detailDialog.show();
                            infoDialog.dismiss();
                        }
                    });

                    RelativeLayout renameFileRL = dialogView.findViewById(R.id.rename_file_rl);
                    renameFileRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The old file is captured when the rename dialog opens, so the new
                            // name is built from the path as it was then.
                            final File fileOld = new File(conversionsList.get(position).getToPath());

                            final Dialog renameDialog = new Dialog(activity);
                            renameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            LayoutInflater layoutInflaterAdb = activity.getLayoutInflater();
                            final View renameView = layoutInflaterAdb.inflate(R.layout.update_file_rename, null);
                            renameDialog.setContentView(renameView);
                            ImageView closeIV = renameDialog.findViewById(R.id.close_iv);
                            closeIV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    renameDialog.dismiss();
                                }
                            });

                            final EditText renameET = renameDialog.findViewById(R.id.editTextRename);
                            Button renameBtn = renameDialog.findViewById(R.id.btnRename);
                            renameBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String name = renameET.getText().toString().trim();
                                    // After trim, an empty or blank name is refused with an error
                                    // on the field and nothing changes.
                                    if (name.equalsIgnoreCase("")) {
                                        renameET.setError("Please input file name");
                                    } else {
                                        // The original extension is kept: renaming "/out/a.pdf" to
                                        // "report" gives "/out/report.pdf".
                                        File fileNew = new File(fileOld.getParentFile() + "/" + name + "." + Utility.getFileExtension(fileOld));
                                        fileOld.renameTo(fileNew);

                                        ConversionsModelClass conversionsModelClass1 = conversionsList.get(position);
                                        // The new path is written to the record and to the list so
                                        // the title and later actions use it.
                                        conversionsModelClass1.setToPath(fileNew.toString());
                                        databaseHandler.updateConversion(conversionsModelClass1);
                                        conversionsList.get(position).setToPath(fileNew.toString());
                                        // Rebinding from this row on refreshes the title that the
                                        // name change affects.
                                        notifyItemRangeChanged(position, conversionsList.size());
                                        renameDialog.dismiss();

                                        // The host hears of the rename last, after the dialog has
                                        // closed.
                                        renameFileName.rename(fileOld, fileNew);
                                    }
                                }
                            });

                            renameET.requestFocus();
                            // The soft keyboard is asked to show with the dialog, since the field
                            // already has focus.
                            renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            renameDialog.show();
                            infoDialog.dismiss();
                        }
                    });

                    RelativeLayout removeFileRL = dialogView.findViewById(R.id.remove_file_rl);
                    removeFileRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Remove drops only the record and the row; the converted file stays
                            // on disk.
                            databaseHandler.deleteConversion(conversionsList.get(position).getId());
                            conversionsList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, conversionsList.size());
                            infoDialog.dismiss();
                            Utility.ToastMassage(activity, activity.getString(R.string.file_remove));
                            sizePass.count();
                        }
                    });

                    RelativeLayout deleteFileRL = dialogView.findViewById(R.id.delete_file_rl);
                    deleteFileRL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Delete removes the record first, then reads the output path from the
                            // list entry, which is still present, and deletes the file if it
                            // exists.
                            databaseHandler.deleteConversion(conversionsList.get(position).getId());

                            File file2 = new File(conversionsList.get(position).getToPath());
                            if (file2.exists()) {
                                file2.delete();
                            }

                            conversionsList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, conversionsList.size());
                            infoDialog.dismiss();
                            Utility.ToastMassage(activity, activity.getString(R.string.file_deleted));
                            sizePass.count();
                        }
                    });

                    infoDialog.show();
                } else {
                    // If the output vanished before the info tap, the row is dropped the same way
                    // openBook drops it.
                    databaseHandler.deleteConversion(conversionsList.get(position).getId());
                    Utility.ToastMassage(activity, "File does not exist !!!");
                    conversionsList.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, conversionsList.size());
                    sizePass.count();
                }
            }
        });

        // Both tap areas open the output, and both are enabled only in status 4.
        holder.iconsLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBook(conversionsList.get(position));
            }
        });

        holder.fileNameLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBook(conversionsList.get(position));
            }
        });
    }

    /**
     * Builds the handler for PDFToTxtTask. Progress arrives with what CONVERTINGTEXT, not
     * DOWNLOADING as in downloads, as "total,done" byte counts. Any other what means the task
     * ended, and the output file's existence decides between status 4 and onFail.
     */
    private void initPDFToText(final ConversionsModelClass conversionsModelClass) {
        pdfToTxtHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int pos = conversionsList.indexOf(conversionsModelClass);
                if (msg.what == ResponseCodes.CONVERTINGTEXT) {
                    // Uses the same "total,done" format as downloads: "400,100" gives 100 * 100 /
                    // 400 = 25 percent.
                    long totalSize = Long.parseLong(msg.obj.toString().split(",")[0]);
                    long downloadedSize = Long.parseLong(msg.obj.toString().split(",")[1]);
                    int downloadPercent = (int) ((downloadedSize * 100) / totalSize);

                    conversionsModelClass.setStatus("3");
                    conversionsModelClass.setDownloadProgress(downloadPercent);
                    conversionsList.set(pos, conversionsModelClass);
                    notifyItemChanged(pos);
                } else {
                    if (new File(conversionsModelClass.getToPath()).exists()) {
                        conversionsModelClass.setStatus("4");
                        databaseHandler.updateConversion(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        // A successful PDF-to-text conversion gets the same rating prompt as a
                        // finished download.
                        displayRatingDialog(conversionsModelClass);
                    } else {
                        onFail(conversionsModelClass);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Polls getIsConverted for PDF-to-Excel. "converted" yields download_url, whose slashes are
     * removed before it is appended to the base; "converting" sends the same finalURL again; any
     * other status or a parse error marks the row failed. jobID is only carried from poll to poll.
     */
    private void initGetStatusHandlerPDFToExcel(final ConversionsModelClass conversionsModelClass, final String finalURL, final String jobID) {
        getStatusHandlerPDFToExcel = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String response = msg.obj.toString();
                int pos = conversionsList.indexOf(conversionsModelClass);

                try {
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status").trim();
                    if (status.equalsIgnoreCase("converted")) {
                        String result = jsonObjectMain.getString("download_url").trim();
                        // Every "/" is removed, not just a leading one, so "a/b.xls" becomes
                        // "ab.xls" after the base.
                        String result1=result.replace("/","");

                        String link = Constants.getBaseURLPDFToExcel() + result1;
                        // from and to are written again with the record, so the saved row matches
                        // the pdf-to-xls icons.
                        conversionsModelClass.setFrom("pdf");
                        conversionsModelClass.setTo("xls");
                        conversionsModelClass.setStatus("3");
                        conversionsModelClass.setUrl(link);
                        databaseHandler.updateConversion(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        if (Utility.isNetworkConnected(activity)) {
                            File outputFile = new File(conversionsModelClass.getToPath());
                            File outputFolder = new File(outputFile.getParent());
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }

                            initDownloadFileHandler(conversionsModelClass);
                            DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                            downLoadGetTask.execute(link);
                        } else {
                            Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                        }
                    } else if (status.equalsIgnoreCase("converting")) {
                        // This poll repeats at once and has no counter, so it continues for as
                        // long as the service answers "converting".
                        initGetStatusHandlerPDFToExcel(conversionsModelClass, finalURL, jobID);
                        SendGetRequest sendGetRequest = new SendGetRequest(activity, getStatusHandlerPDFToExcel);
                        sendGetRequest.execute(finalURL);
                    } else {
                        onFail(conversionsModelClass);
                    }
                } catch (JSONException e) {
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * Marks a conversion failed: status 0 is saved and the row is redrawn with the retry button.
     * The row is found by object, since the caller's position may be out of date.
     */
    private void onFail(ConversionsModelClass conversions) {
        int pos = conversionsList.indexOf(conversions);
        conversions.setStatus("0");
        databaseHandler.updateConversion(conversions);
        conversionsList.set(pos, conversions);
        notifyItemChanged(pos);
    }

    /**
     * Drops a queued conversion whose source file is gone: its record and its row, and then the
     * host is given the new count. Binding finds this out while RecyclerView lays the list out,
     * when rows may not be removed, so the removal waits until that layout has ended and then
     * looks the row's position up again.
     */
    private void removeAfterLayout(final ConversionsModelClass conversions) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int pos = conversionsList.indexOf(conversions);
                databaseHandler.deleteConversion(conversions.getId());
                conversionsList.remove(pos);
                notifyItemRemoved(pos);
                // Rows after the removed one move up by one, but their click listeners captured
                // their old positions. Rebinding everything from pos onward hands them fresh ones.
                notifyItemRangeChanged(pos, conversionsList.size());
                sizePass.count();
            }
        });
    }

    /**
     * Handles the PDF-to-PPT start reply. It parses the same status, message and result link as
     * the PDF-to-Word start and downloads the same way, but it assigns the getStatusHandlerPDF
     * field it shares with that flow.
     */
    private void initStartHandlerPDFToPPT(final ConversionsModelClass conversionsModelClass) {
        getStatusHandlerPDF = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String response = msg.obj.toString();

                try {
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status");
                    String message = jsonObjectMain.getString("message");

                    if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                        JSONObject jsonObjectSub = new JSONObject(jsonObjectMain.getString("result"));
                        String link = jsonObjectSub.getString("link").trim();

                        // The link is saved with status 3 before the download starts.
                        conversionsModelClass.setStatus("3");
                        conversionsModelClass.setUrl(link);
                        databaseHandler.updateConversion(conversionsModelClass);
                        int pos = conversionsList.indexOf(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        if (Utility.isNetworkConnected(activity)) {
                            File outputFile = new File(conversionsModelClass.getToPath());
                            // Creates the output folder so DownLoadGetTask can create the file
                            // inside it.
                            File outputFolder = new File(outputFile.getParent());
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }

                            // Rebuild first, then construct the task, so this download reports to
                            // a handler bound to this conversion.
                            initDownloadFileHandler(conversionsModelClass);
                            DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                            downLoadGetTask.execute(link);
                        } else {
                            Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                        }
                    } else {
                        onFail(conversionsModelClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * First step of PDF-to-PPT: the create reply's task_id names the upload of the source as
     * "file". DataResponseHandlerPDFToPPT then posts the start request.
     */
    private void initTaskHandlerPDFToPPT(final ConversionsModelClass conversionsModelClass) {
        initTaskHandlerPDF = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String response = msg.obj.toString();
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status");
                    String message = jsonObjectMain.getString("message");

                    String taskIDStr;
                    if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                        taskIDStr = jsonObjectMain.getString("task_id");

                        DataResponseHandlerPDFToPPT dataResponseHandlerPDFToPPT = new DataResponseHandlerPDFToPPT(conversionsModelClass, taskIDStr);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

                        RequestParams requestParams = new RequestParams();
                        try {
                            // If the source was deleted after binding, put throws and the row is
                            // failed with retry offered, not removed.
                            requestParams.put("file", new File(conversionsModelClass.getFromPath()));
                            // 30-minute connect and response timeouts, the same as the other
                            // create-then-upload flows.
                            asyncHttpClient.setConnectTimeout(1800000);
                            asyncHttpClient.setResponseTimeout(1800000);
                            asyncHttpClient.post(activity, Constants.getBaseURLPDFToPPT() + "upload?task=" + taskIDStr, requestParams, dataResponseHandlerPDFToPPT);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            onFail(conversionsModelClass);
                        }
                    } else {
                        onFail(conversionsModelClass);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * Handles the PPT-to-PDF start reply: a status "1" and "ok" reply carries a result with the
     * link to download into toPath; any other reply or a parse error fails the row.
     */
    private void initStartHandlerPPTToPDF(final ConversionsModelClass conversionsModelClass) {
        getStatusHandlerPPTToPDF = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String response = msg.obj.toString();

                try {
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status");
                    String message = jsonObjectMain.getString("message");

                    if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                        JSONObject jsonObjectSub = new JSONObject(jsonObjectMain.getString("result"));
                        String link = jsonObjectSub.getString("link").trim();

                        conversionsModelClass.setStatus("3");
                        conversionsModelClass.setUrl(link);
                        // The link is saved along with status 3, so the record holds where the
                        // result came from.
                        databaseHandler.updateConversion(conversionsModelClass);
                        int pos = conversionsList.indexOf(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        if (Utility.isNetworkConnected(activity)) {
                            File outputFile = new File(conversionsModelClass.getToPath());
                            File outputFolder = new File(outputFile.getParent());
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }

                            // The shared download handler is rebuilt before the task that takes it
                            // is constructed.
                            initDownloadFileHandler(conversionsModelClass);
                            DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                            downLoadGetTask.execute(link);
                        } else {
                            Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                        }
                    } else {
                        onFail(conversionsModelClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * First step of PPT-to-PDF: the create reply's task_id goes into the upload URL, and the
     * upload reply reaches DataResponseHandlerPPTToPDF.
     */
    private void initTaskHandlerPPTToPDF(final ConversionsModelClass conversionsModelClass) {
        initTaskHandlerPPTToPDFHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    String response = msg.obj.toString();
                    JSONObject jsonObjectMain = new JSONObject(response);
                    String status = jsonObjectMain.getString("status");
                    String message = jsonObjectMain.getString("message");

                    String taskIDStr;
                    if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                        taskIDStr = jsonObjectMain.getString("task_id");

                        DataResponseHandlerPPTToPDF dataResponseHandlerPPTToPDF = new DataResponseHandlerPPTToPDF(conversionsModelClass, taskIDStr);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

                        RequestParams requestParams = new RequestParams();
                        try {
                            // The file is opened here, so a source missing since binding fails the
                            // row through onFail.
                            requestParams.put("file", new File(conversionsModelClass.getFromPath()));
                            asyncHttpClient.setConnectTimeout(1800000);
                            asyncHttpClient.setResponseTimeout(1800000);
                            asyncHttpClient.post(activity, Constants.getBaseURLPPTToPDF() + "upload?task=" + taskIDStr, requestParams, dataResponseHandlerPPTToPDF);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            onFail(conversionsModelClass);
                        }
                    } else {
                        onFail(conversionsModelClass);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    /**
     * Handles replies to ConvertFile. A "d" equal to "true" means the output is ready at
     * DownloadFiles/doc2pdf_<output token>.pdf. For example, token ABCD1234 gives
     * <base>DownloadFiles/doc2pdf_ABCD1234.pdf. Any other value is polled again with the same url
     * and body, 10 s later, until statusCount passes 4. A reply that is not JSON fails the row.
     */
    private void initStartHandlerDocToPDF(final String url, final JSONObject jsonObjectMain, final ConversionsModelClass conversionsModelClass, final String randomNumberOutput) {
        startHandlerDocToPDF = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Looked up before parsing, since the status changes below replace this row's list
                // entry.
                int pos = conversionsList.indexOf(conversionsModelClass);
                String response = msg.obj.toString();

                try {
                    JSONObject jsonObject1 = new JSONObject(response);
                    String status = jsonObject1.getString("d");

                    if (status.equalsIgnoreCase("true")) {
                        // The link is built from the output token this handler was given, not from
                        // anything in the reply.
                        String link = Constants.getBaseURLWordToPDF() + "DownloadFiles/doc2pdf_" + randomNumberOutput + ".pdf";

                        conversionsModelClass.setStatus("3");
                        conversionsModelClass.setUrl(link);
                        databaseHandler.updateConversion(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        if (Utility.isNetworkConnected(activity)) {
                            File outputFile = new File(conversionsModelClass.getToPath());

                            File outputFolder = new File(outputFile.getParent());
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }

                            // Pick a free name by appending _1, _2, ... when the target already exists
                            String path = outputFile.getParent() + "/";
                            String filename = Utility.getFileName(outputFile);
                            String ext = "." + Utility.getFileExtension(outputFile);
                            int a = 1;
                            // Checks candidates in turn: with a=1 the first one ends in "_1" plus
                            // the lower-cased extension, and each name already taken raises a by
                            // one until a free one is found.
                            while (outputFile.exists()) {
                                outputFile = new File(path + filename + "_" + a + ext.toLowerCase());
                                a++;
                            }
                            // The record and the row follow the free name, which the download
                            // handler then checks.
                            conversionsModelClass.setToPath(outputFile.toString());

                            initDownloadFileHandler(conversionsModelClass);
                            DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                            downLoadGetTask.execute(link);
                        }
                    } else {
                        // statusCount is one counter for the whole adapter, shared with the
                        // Excel-to-PDF poll. Each conversion sets it to 1 when it first posts
                        // ConvertFile. Each "d" reply other than "true" adds one, and the request
                        // is sent again while the counter stays at 4 or below. The replies take it
                        // to 2, 3 and 4, giving three re-polls; the fourth non-true reply makes it
                        // 5 and fails the row.
                        statusCount++;
                        if (statusCount <= 4) {
                            initStartHandlerDocToPDF(url, jsonObjectMain, conversionsModelClass, randomNumberOutput);
                            // The request is built now with the rebuilt handler but sent only when
                            // the delayed Runnable runs.
                            final SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(startHandlerDocToPDF, jsonObjectMain);
                            // Re-posts ConvertFile 10,000 ms (10 s) later, without holding the main
                            // thread meanwhile. The Excel-to-PDF poll re-posts at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sendPostJSONRequest.execute(url);
                                }
                            }, 10000);
                        } else {
                            onFail(conversionsModelClass);
                        }
                    }
                } catch (JSONException e) {
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    private void initStartHandlerExcelToPDF(final String url, final JSONObject jsonObjectMain, final ConversionsModelClass conversionsModelClass, final String randomNumberOutput) {
        startHandlerExcelToPDF = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                try {
                    // Here the lookup sits inside the try, unlike the Doc-to-PDF handler; the
                    // outcome is the same.
                    int pos = conversionsList.indexOf(conversionsModelClass);
                    JSONObject jsonObject1 = new JSONObject(msg.obj.toString());
                    String status = jsonObject1.getString("d");

                    if (status.equalsIgnoreCase("true")) {
                        // Same pattern as Doc-to-PDF, but under the excel2pdf_ prefix and the
                        // Excel-to-PDF base.
                        String link = Constants.getBaseURLExcelToPDF() + "DownloadFiles/excel2pdf_" + randomNumberOutput + ".pdf";

                        conversionsModelClass.setStatus("3");
                        conversionsModelClass.setUrl(link);
                        databaseHandler.updateConversion(conversionsModelClass);
                        conversionsList.set(pos, conversionsModelClass);
                        notifyItemChanged(pos);

                        if (Utility.isNetworkConnected(activity)) {
                            File outputFile = new File(conversionsModelClass.getToPath());

                            File outputFolder = new File(outputFile.getParent());
                            if (!outputFolder.exists()) {
                                outputFolder.mkdirs();
                            }

                            // Pick a free name by appending _1, _2, ... when the target already exists
                            String path = outputFile.getParent() + "/";
                            String filename = Utility.getFileName(outputFile);
                            String ext = "." + Utility.getFileExtension(outputFile);
                            int a = 1;
                            while (outputFile.exists()) {
                                outputFile = new File(path + filename + "_" + a + ext.toLowerCase());
                                a++;
                            }
                            // The record and the row follow the free name, which the download
                            // handler then checks.
                            conversionsModelClass.setToPath(outputFile.toString());

                            // Rebuild, then construct the task, so the download reports for this
                            // conversion even if another flow replaced the field.
                            initDownloadFileHandler(conversionsModelClass);
                            DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                            downLoadGetTask.execute(link);
                        }
                    } else {
                        // Uses the same shared statusCount as the Doc-to-PDF poll, so a conversion
                        // sends at most three re-posts after the first request and fails on the
                        // fourth non-true reply. Here there is no wait between re-posts.
                        statusCount++;
                        if (statusCount <= 4) {
                            if (!status.equalsIgnoreCase("true")) {
                                // Rebuilds startHandlerExcelToPDF for this conversion before the
                                // request takes it, as another conversion may have replaced it.
                                initStartHandlerExcelToPDF(url, jsonObjectMain, conversionsModelClass, randomNumberOutput);
                                SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(startHandlerExcelToPDF, jsonObjectMain);
                                sendPostJSONRequest.execute(url);
                            }
                        } else {
                            onFail(conversionsModelClass);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }

                return true;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so the id of every row below shifts whenever a row above is
        // removed.
        return position;
    }

    /**
     * Receives the Doc-to-PDF upload. onProgress saves the percent, and a body reading "Success"
     * leads to the first ConvertFile post; any other text leaves the row uploading.
     */
    class DataResponseHandlerDocToPDF extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;
        String randomNumberInput;

        DataResponseHandlerDocToPDF(File file, ConversionsModelClass conversionsModelClass, String randomNumberInput) {
            this.file = file;
            this.conversionsModelClass = conversionsModelClass;
            this.randomNumberInput = randomNumberInput;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // For example, 512,000 of 2,048,000 bytes gives 25 percent, computed in long before
            // the narrowing cast.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            // Unlike download progress, each upload step is also saved to the database.
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);

            // The comparison ignores case, so "success" counts as well.
            if (responseStr.equalsIgnoreCase("Success")) {
                JSONObject jsonObjectMain = new JSONObject();

                try {
                    String ext = Utility.getFileExtension(file);
                    // A second, separate token names the output; initStartHandlerDocToPDF puts it
                    // into the download link.
                    String randomNumberOutput = Utility.getRandomAlphaNumeric(8);

                    // The input name repeats the upload token with the source's extension: token T
                    // and "a.docx" give "T.docx".
                    jsonObjectMain.put("InputFileName", randomNumberInput + "." + ext);
                    jsonObjectMain.put("OutputFileName", randomNumberOutput);
                    jsonObjectMain.put("DocExtension", "pdf");
                    jsonObjectMain.put("Title", "");
                    jsonObjectMain.put("Author", "");
                    jsonObjectMain.put("Subject", "");
                    jsonObjectMain.put("Keywords", "");

                    // The ConvertFile URL is fixed for this conversion and reused by every
                    // re-poll.
                    String url = Constants.getBaseURLWordToPDF() + "doc-to-pdf-conversion.aspx/ConvertFile";
                    statusCount = 1;
                    initStartHandlerDocToPDF(url, jsonObjectMain, conversionsModelClass, randomNumberOutput);
                    SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(startHandlerDocToPDF, jsonObjectMain);
                    sendPostJSONRequest.execute(url);
                } catch (JSONException e) {
                    onFail(conversionsModelClass);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed upload, whatever the status code, offers retry through onFail.
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the PDF-to-PPT upload. On status "1" and "ok" it builds the start body, which holds
     * the task id and name "pdf-to-ppt", one file entry with an empty password and empty args, and
     * posts it to the start endpoint.
     */
    class DataResponseHandlerPDFToPPT extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;
        String taskIDStr;

        DataResponseHandlerPDFToPPT(ConversionsModelClass conversionsModelClass, String taskIDStr) {
            this.file = new File(conversionsModelClass.getFromPath());
            this.conversionsModelClass = conversionsModelClass;
            this.taskIDStr = taskIDStr;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Upload percent, saved and redrawn on every callback just like the other upload
            // handlers.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);

            try {
                JSONObject jsonObjectMain = new JSONObject(responseStr);
                String status = jsonObjectMain.getString("status");
                String message = jsonObjectMain.getString("message");

                if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                    // file_name is the server-side name of the upload, which the start body must
                    // reference.
                    String fileNameStr = jsonObjectMain.getString("file_name");

                    JSONObject jsonObjectMainStatusURL = new JSONObject();
                    JSONObject jsonObjectTask = new JSONObject();
                    jsonObjectTask.put("id", taskIDStr);
                    jsonObjectTask.put("name", "pdf-to-ppt");
                    jsonObjectMainStatusURL.put("task", jsonObjectTask);

                    JSONArray jsonArrayFileMain = new JSONArray();
                    JSONObject jsonObjectFile = new JSONObject();
                    jsonObjectFile.put("file_name", fileNameStr);
                    jsonObjectFile.put("password", "");
                    jsonArrayFileMain.put(jsonObjectFile);
                    jsonObjectMainStatusURL.put("files", jsonArrayFileMain);

                    JSONObject jsonObjectArgs = new JSONObject();
                    jsonObjectMainStatusURL.put("args", jsonObjectArgs);

                    // Builds getStatusHandlerPDF for this conversion before the request that
                    // receives it is constructed.
                    initStartHandlerPDFToPPT(conversionsModelClass);
                    SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(getStatusHandlerPDF, jsonObjectMainStatusURL);
                    sendPostJSONRequest.execute(Constants.getBaseURLPDFToPPT() + "start");
                } else {
                    onFail(conversionsModelClass);
                }
            } catch (JSONException e) {
                onFail(conversionsModelClass);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the PDF-to-Excel upload. A JSON reply with status "1" gives a jobId, from which it
     * builds the poll URL and sends the first getIsConverted request.
     */
    class DataResponseHandlerPDFToExcel extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;

        DataResponseHandlerPDFToExcel(ConversionsModelClass conversionsModelClass) {
            this.file = new File(conversionsModelClass.getFromPath());
            this.conversionsModelClass = conversionsModelClass;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Same percent formula as the other uploads; the status stays 2 while bytes are sent.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);

            try {
                JSONObject jsonObjectSub = new JSONObject(responseStr);
                String status = jsonObjectSub.getString("status");

                if (status.equalsIgnoreCase("1")) {
                    String jobID = jsonObjectSub.getString("jobId");
                    Random random = new Random();
                    // nextInt(9) yields 0 to 8, so the poll URL ends in "&rand=" and one digit;
                    // every re-poll reuses this same URL.
                    int randomNumber = random.nextInt(9);

                    String finalURL = Constants.getBaseURLPDFToExcel() + "getIsConverted.php?jobId=" + jobID + "&rand=" + randomNumber;
                    // The poll handler is built before its first GET, so
                    // getStatusHandlerPDFToExcel points at this conversion.
                    initGetStatusHandlerPDFToExcel(conversionsModelClass, finalURL, jobID);

                    SendGetRequest sendGetRequest = new SendGetRequest(activity, getStatusHandlerPDFToExcel);
                    sendGetRequest.execute(finalURL);
                } else {
                    onFail(conversionsModelClass);
                }
            } catch (JSONException e) {
                onFail(conversionsModelClass);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the PDF-to-Word upload. On status "1" and "ok" it posts a start body with the task
     * id, the name "pdf-to-word" and the uploaded file_name, and initGetStatusHandlerPDFToWord
     * handles the reply.
     */
    class DataResponseHandlerPDFToDoc extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;
        String taskIDStr;

        DataResponseHandlerPDFToDoc(ConversionsModelClass conversionsModelClass, String taskIDStr) {
            this.file = new File(conversionsModelClass.getFromPath());
            this.conversionsModelClass = conversionsModelClass;
            this.taskIDStr = taskIDStr;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Upload percent, saved on each callback so the bar survives a rebind.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);

            try {
                JSONObject jsonObjectMain = new JSONObject(responseStr);
                String status = jsonObjectMain.getString("status");
                String message = jsonObjectMain.getString("message");

                if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                    // The server's name for the uploaded file, which the start body must repeat.
                    String fileNameStr = jsonObjectMain.getString("file_name");

                    JSONObject jsonObjectMainStatusURL = new JSONObject();
                    JSONObject jsonObjectTask = new JSONObject();
                    jsonObjectTask.put("id", taskIDStr);
                    jsonObjectTask.put("name", "pdf-to-word");
                    jsonObjectMainStatusURL.put("task", jsonObjectTask);

                    JSONArray jsonArrayFileMain = new JSONArray();
                    JSONObject jsonObjectFile = new JSONObject();
                    jsonObjectFile.put("file_name", fileNameStr);
                    jsonObjectFile.put("password", "");
                    jsonArrayFileMain.put(jsonObjectFile);
                    jsonObjectMainStatusURL.put("files", jsonArrayFileMain);

                    JSONObject jsonObjectArgs = new JSONObject();
                    jsonObjectMainStatusURL.put("args", jsonObjectArgs);

                    // Rebuilds getStatusHandlerPDF, shared with PDF-to-PPT, before the request is
                    // created with it.
                    initGetStatusHandlerPDFToWord(conversionsModelClass);
                    SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(getStatusHandlerPDF, jsonObjectMainStatusURL);
                    sendPostJSONRequest.execute(Constants.getBaseURLPDFToWord() + "start");

                } else {
                    onFail(conversionsModelClass);
                }
            } catch (JSONException e) {
                onFail(conversionsModelClass);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the PPT-to-PDF upload. It builds the same start body shape with task name
     * "ppt-to-pdf" and posts it to the PPT-to-PDF start endpoint, handled by
     * initStartHandlerPPTToPDF.
     */
    class DataResponseHandlerPPTToPDF extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;
        String taskIDStr;

        DataResponseHandlerPPTToPDF(ConversionsModelClass conversionsModelClass, String taskIDStr) {
            this.file = new File(conversionsModelClass.getFromPath());
            this.conversionsModelClass = conversionsModelClass;
            this.taskIDStr = taskIDStr;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Percent of the upload sent so far, redrawn through notifyItemChanged.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);

            try {
                JSONObject jsonObjectMain = new JSONObject(responseStr);
                String status = jsonObjectMain.getString("status");
                String message = jsonObjectMain.getString("message");

                if (status.equalsIgnoreCase("1") && message.equalsIgnoreCase("ok")) {
                    // file_name from the upload reply goes into the start body's single file
                    // entry.
                    String fileNameStr = jsonObjectMain.getString("file_name");

                    JSONObject jsonObjectMainStatusURL = new JSONObject();
                    JSONObject jsonObjectTask = new JSONObject();
                    jsonObjectTask.put("id", taskIDStr);
                    jsonObjectTask.put("name", "ppt-to-pdf");
                    jsonObjectMainStatusURL.put("task", jsonObjectTask);

                    JSONArray jsonArrayFileMain = new JSONArray();
                    JSONObject jsonObjectFile = new JSONObject();
                    jsonObjectFile.put("file_name", fileNameStr);
                    jsonObjectFile.put("password", "");
                    jsonArrayFileMain.put(jsonObjectFile);
                    jsonObjectMainStatusURL.put("files", jsonArrayFileMain);

                    JSONObject jsonObjectArgs = new JSONObject();
                    jsonObjectMainStatusURL.put("args", jsonObjectArgs);

                    // Builds the start handler before constructing the request that holds it.
                    initStartHandlerPPTToPDF(conversionsModelClass);
                    SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(getStatusHandlerPPTToPDF, jsonObjectMainStatusURL);
                    sendPostJSONRequest.execute(Constants.getBaseURLPPTToPDF() + "start");
                } else {
                    onFail(conversionsModelClass);
                }
            } catch (JSONException e) {
                onFail(conversionsModelClass);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the Excel-to-PDF upload. A "Success" body leads to a ConvertFile post with
     * Excel-specific options, polled by initStartHandlerExcelToPDF; any other body leaves the row
     * in status 2.
     */
    class DataResponseHandlerExcelToPDF extends AsyncHttpResponseHandler {
        private File file;
        private ConversionsModelClass conversionsModelClass;
        private String randomNumberInput;

        DataResponseHandlerExcelToPDF(File file, ConversionsModelClass conversionsModelClass, String randomNumberInput) {
            this.file = file;
            this.conversionsModelClass = conversionsModelClass;
            this.randomNumberInput = randomNumberInput;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Same upload percent calculation as the other handlers.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);
            JSONObject jsonObjectMain = new JSONObject();

            if (responseStr.equalsIgnoreCase("Success")) {
                try {
                    String ext = Utility.getFileExtension(file);
                    // The output token is fresh here, and the download link is built from it once
                    // ConvertFile answers "true".
                    String randomNumberOutput = Utility.getRandomAlphaNumeric(8);

                    jsonObjectMain.put("InputFileName", randomNumberInput + "." + ext);
                    jsonObjectMain.put("OutputFileName", randomNumberOutput);

                    // put returns the same JSONObject, so these calls chain and set every
                    // worksheet and grid lines on.
                    jsonObjectMain.put("Worksheet", "All").put("Grid", "Yes");
                    jsonObjectMain.put("Title", "").put("Author", "");
                    jsonObjectMain.put("Subject", "").put("Keywords", "");

                    String url = Constants.getBaseURLExcelToPDF() + "excel-to-pdf-conversion.aspx/ConvertFile";
                    // The shared poll counter restarts at 1 for this conversion before its first
                    // ConvertFile post.
                    statusCount = 1;
                    initStartHandlerExcelToPDF(url, jsonObjectMain, conversionsModelClass, randomNumberOutput);
                    SendPostJSONRequest sendPostJSONRequest = new SendPostJSONRequest(startHandlerExcelToPDF, jsonObjectMain);
                    sendPostJSONRequest.execute(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFail(conversionsModelClass);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the doc-to-txt upload. The reply is plain text: "error" fails the row, and anything
     * else names the folder from which the result is downloaded.
     */
    class DataResponseHandlerDocToTxt extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;

        DataResponseHandlerDocToTxt(File file, ConversionsModelClass conversionsModelClass) {
            this.file = file;
            this.conversionsModelClass = conversionsModelClass;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Upload percent, saved and redrawn on each callback.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String responseStr = new String(responseBody);
            int pos = conversionsList.indexOf(conversionsModelClass);

            // Any reply other than "error", including an empty one, is taken as the folder name.
            if (responseStr.equalsIgnoreCase("error")) {
                onFail(conversionsModelClass);
            } else {
                // Reply "abc" gives the link base + "upload/abc/index.php".
                String link = Constants.getBaseURLWordToTxt() + "upload/" + responseStr + "/index.php";
                conversionsModelClass.setStatus("3");
                conversionsModelClass.setUrl(link);
                databaseHandler.updateConversion(conversionsModelClass);
                conversionsList.set(pos, conversionsModelClass);
                notifyItemChanged(pos);

                if (Utility.isNetworkConnected(activity)) {
                    File outputFile = new File(conversionsModelClass.getToPath());

                    File outputFolder = new File(outputFile.getParent());
                    if (!outputFolder.exists()) {
                        outputFolder.mkdirs();
                    }

                    // Rebuilds the download handler before creating the task, as the other flows
                    // do.
                    initDownloadFileHandler(conversionsModelClass);
                    DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                    downLoadGetTask.execute(link);
                } else {
                    Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the xls-to-txt batch reply. JSON with state "ERROR" fails the row; any other state
     * gives filename, which is downloaded from a fixed folder under the base; a reply that is not
     * JSON triggers a re-upload.
     */
    class DataResponseHandlerExcelToTxt extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;

        DataResponseHandlerExcelToTxt(File file, ConversionsModelClass conversionsModelClass) {
            this.file = file;
            this.conversionsModelClass = conversionsModelClass;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Upload percent, saved on every callback so the bar survives rebinding.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            int pos = conversionsList.indexOf(conversionsModelClass);
            String responseStr = new String(responseBody);
            try {
                JSONObject jsonObjectSub = new JSONObject(responseStr);
                int position = conversionsList.indexOf(conversionsModelClass);
                // state is compared ignoring case, so "error" also fails.
                String state = jsonObjectSub.getString("state");
                if (state.equalsIgnoreCase("ERROR")) {
                    onFail(conversionsModelClass);
                } else {
                    String output_name = jsonObjectSub.getString("filename");
                    // The link is the Excel-to-Txt base, a fixed folder segment, then the filename
                    // from the reply.
                    String link = Constants.getBaseURLExcelToTxt() + "p3r68-cdx67/" + output_name;
                    conversionsModelClass.setStatus("3");
                    conversionsModelClass.setUrl(link);
                    databaseHandler.updateConversion(conversionsModelClass);
                    conversionsList.set(position, conversionsModelClass);
                    notifyItemChanged(position);

                    if (Utility.isNetworkConnected(activity)) {
                        File outputFile = new File(conversionsModelClass.getToPath());

                        File outputFolder = new File(outputFile.getParent());
                        if (!outputFolder.exists()) {
                            outputFolder.mkdirs();
                        }

                        initDownloadFileHandler(conversionsModelClass);
                        DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                        downLoadGetTask.execute(link);
                    } else {
                        Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                    }
                }
            } catch (JSONException e) {
                // Non-JSON reply: re-upload up to three times before failing
                if (conversionsModelClass.getCount() < 3) {
                    int count = conversionsModelClass.getCount();
                    // The count lives on the model object the new handler receives. Starting from
                    // 0, the re-uploads take it to 1, 2 and 3, and the next non-JSON reply then
                    // fails the row.
                    conversionsModelClass.setCount(++count);
                    File file = new File(conversionsModelClass.getFromPath());

                    RequestParams requestParams = new RequestParams();
                    try {
                        requestParams.put("file", file);
                        requestParams.put("targetformat", "txt");
                        requestParams.put("code", "86000");
                        requestParams.put("filelocation", "local");
                        DataResponseHandlerExcelToTxt dataResponseHandlerExcelToTxt = new DataResponseHandlerExcelToTxt(file, conversionsModelClass);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        asyncHttpClient.post(activity, Constants.getBaseURLExcelToTxt() + "convert-batch-win.php", requestParams, dataResponseHandlerExcelToTxt);
                    } catch (FileNotFoundException e1) {
                        Utility.ToastMassage(activity, "File not found  !!!");
                        // A missing source drops the row at once, using the position found when
                        // this reply arrived, not after layout as at bind time.
                        databaseHandler.deleteConversion(conversionsModelClass.getId());
                        conversionsList.remove(pos);
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(pos, conversionsList.size());
                        sizePass.count();
                    }
                } else {
                    onFail(conversionsModelClass);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            onFail(conversionsModelClass);
        }
    }

    /**
     * Receives the ppt-to-txt batch reply, which has the same JSON shape as xls to txt: state,
     * then filename, downloaded from the fixed folder under the PPT-to-Txt base. A reply that is
     * not JSON triggers a re-upload.
     */
    class DataResponseHandlerPPTToTxt extends AsyncHttpResponseHandler {
        File file;
        ConversionsModelClass conversionsModelClass;

        DataResponseHandlerPPTToTxt(File file, ConversionsModelClass conversionsModelClass) {
            this.file = file;
            this.conversionsModelClass = conversionsModelClass;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            super.onProgress(bytesWritten, totalSize);
            int pos = conversionsList.indexOf(conversionsModelClass);
            conversionsModelClass.setStatus("2");
            // Upload percent, saved to the record and drawn in the row's bar.
            long uploadPercent = bytesWritten * 100 / totalSize;
            conversionsModelClass.setUploadProgress((int) uploadPercent);
            databaseHandler.updateConversion(conversionsModelClass);
            conversionsList.set(pos, conversionsModelClass);
            notifyItemChanged(pos);
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            int pos = conversionsList.indexOf(conversionsModelClass);
            String responseStr = new String(responseBody);
            try {
                JSONObject jsonObjectSub = new JSONObject(responseStr);
                int position = conversionsList.indexOf(conversionsModelClass);
                String state = jsonObjectSub.getString("state");
                if (state.equalsIgnoreCase("ERROR")) {
                    onFail(conversionsModelClass);
                } else {
                    String output_name = jsonObjectSub.getString("filename");
                    // The link joins the PPT-to-Txt base, the fixed folder segment and the reply's
                    // filename.
                    String link = Constants.getBaseURLPPTToTxt() + "p3r68-cdx67/" + output_name;
                    conversionsModelClass.setStatus("3");
                    conversionsModelClass.setUrl(link);
                    databaseHandler.updateConversion(conversionsModelClass);
                    conversionsList.set(position, conversionsModelClass);
                    notifyItemChanged(position);

                    if (Utility.isNetworkConnected(activity)) {
                        File outputFile = new File(conversionsModelClass.getToPath());

                        File outputFolder = new File(outputFile.getParent());
                        if (!outputFolder.exists()) {
                            outputFolder.mkdirs();
                        }

                        initDownloadFileHandler(conversionsModelClass);
                        DownLoadGetTask downLoadGetTask = new DownLoadGetTask(downloadFileHandler, outputFile.toString());
                        downLoadGetTask.execute(link);
                    } else {
                        Utility.ToastMassage(activity, activity.getString(R.string.no_internet));
                    }
                }
            } catch (JSONException e) {
                // Non-JSON reply: re-upload up to three times before failing
                if (conversionsModelClass.getCount() < 3) {
                    int count = conversionsModelClass.getCount();
                    // The retry count is shared with any earlier handler for this conversion
                    // because it sits on the model object.
                    conversionsModelClass.setCount(++count);
                    File file = new File(conversionsModelClass.getFromPath());

                    RequestParams requestParams = new RequestParams();
                    try {
                        requestParams.put("file", file);
                        requestParams.put("targetformat", "txt");
                        requestParams.put("code", "86000");
                        requestParams.put("filelocation", "local");
                        DataResponseHandlerPPTToTxt dataResponseHandlerPPTToTxt = new DataResponseHandlerPPTToTxt(file, conversionsModelClass);
                        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                        asyncHttpClient.post(activity, Constants.getBaseURLPPTToTxt() + "convert-batch-win.php", requestParams, dataResponseHandlerPPTToTxt);
                    } catch (FileNotFoundException e1) {
                        Utility.ToastMassage(activity, "File not found  !!!");
                        // If the source is gone during a retry, the record and row are removed and
                        // the host is told the new size.
                        databaseHandler.deleteConversion(conversionsModelClass.getId());
                        conversionsList.remove(pos);
                        notifyItemRemoved(pos);
                        notifyItemRangeChanged(pos, conversionsList.size());
                        sizePass.count();
                    }
                } else {
                    onFail(conversionsModelClass);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A transport failure or error status from the batch endpoint fails the row without
            // using the retry count.
            onFail(conversionsModelClass);
        }
    }
}
