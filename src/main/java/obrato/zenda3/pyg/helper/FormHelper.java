/*
 * Builds form screens in code from a list of Form objects: one label plus one input widget per
 * field, picked by the field's tipo. Each widget gets the field's id_tag as its view id, and
 * displayTotal later uses findViewById to read the values back. Picture fields start the gallery
 * or camera for a result, and store the chosen field and the camera file path in FormActivity's
 * static fields before doing so. Several methods cast the Context to Activity, so callers must
 * pass one.
 */
package obrato.zenda3.pyg.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import obrato.zenda3.pyg.main.R;
import obrato.zenda3.pyg.main.FormActivity;
import obrato.zenda3.pyg.model.Form;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormHelper {
    /**
     * Request codes handed to startActivityForResult, so the result callback can tell a gallery
     * pick from a camera shot.
     */
    public final static int SELECT_PICTURE = 1;
    public final static int TAKE_PICTURE = 2;

    /**
     * Values of Form.tipo that drawFormRow dispatches on.
     */
    public final static int TIPO_TEXTO = 1;
    public final static int TIPO_PRECIO = 2;
    public final static int TIPO_CHECK = 3;
    public final static int TIPO_IMAGEN = 4;
    public final static int TIPO_NUMERICO = 5;
    public final static int TIPO_COMBO = 6;
    public final static int TIPO_ALERTAPROVEEDOR = 7;
    public final static int TIPO_CHECKCONALERTA = 8;
    public final static int TIPO_IMAGENCONALERTA = 9;



    /**
     * Adds an info icon and a grey "(ver totales)" label to ll. Tapping the label sums the given
     * forms through displayTotal.
     */
    public static void drawTotalHeader(final Context context, final TextView  lblTotalValue, LinearLayout ll, final ArrayList<Form> forms){
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(0, 0, 0, 20);
        ImageView itemImg = new ImageView(context);
        itemImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_info));
        itemImg.setPadding(0, 10, 10, 0);
        ll2.addView(itemImg);

        TextView lblTotal = new TextView(context);
        lblTotal.setText("(ver totales)");
        lblTotal.setTextSize(12);
        lblTotal.setTextColor(Color.GRAY);
        lblTotal.setPadding(0, 20, 0, 5);
        lblTotal.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               displayTotal(context, forms);
            }
        });
        ll2.addView(lblTotal);

        ll.addView(ll2);
    }

    public static TextView getTagLabel(Context context, Form obj){
        TextView lbl = new TextView(context);
        lbl.setTextSize(12);
        lbl.setTextColor(obj.inactive ? Color.RED:context.getResources().getColor(R.color.black));
        lbl.setText(obj.tag);
        return lbl;
    }

    /**
     * Each check is a separate if, so a tipo matching none of the constants draws nothing. The
     * "con alerta" and supplier-alert types are drawn with the same widgets as their plain
     * counterparts.
     */
    public static void drawFormRow(Context context, LinearLayout ll, Form obj, AlertDialog.Builder builder, ArrayList<Form> forms, TextView lblTotalValue, int id_usuario, String[] spinner_names, int[] spinner_values){
        if(obj.tipo  == TIPO_CHECK || obj.tipo  == TIPO_CHECKCONALERTA){
            drawCheckFields(context, ll, obj);
        }


        if(obj.tipo  == TIPO_PRECIO){
            drawPriceFields(context, ll, obj);
        }

        if(obj.tipo  == TIPO_NUMERICO){
            drawNumericFields(context, ll, obj, lblTotalValue, forms);
        }

        if(obj.tipo  == TIPO_TEXTO){
            drawTextareaFields(context, ll, obj);
        }

        if(obj.tipo  == TIPO_IMAGEN || obj.tipo  == TIPO_IMAGENCONALERTA){
            drawPictureFields(context, ll, obj, builder, id_usuario);
        }

        if(obj.tipo  == TIPO_COMBO|| obj.tipo  == TIPO_ALERTAPROVEEDOR){
            drawSpinnerFields(context, ll, obj, spinner_names, spinner_values);
        }

    }

    public static void drawCheckFields(Context context, LinearLayout ll, Form obj){
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);
        CheckBox element = new CheckBox(context);
        element.setId(obj.id_tag);
        element.setFocusable(true);
        element.setGravity(Gravity.RIGHT);
        element.setEnabled(!obj.inactive);
        // Only a stored value of exactly 1.0 shows as checked.
        element.setChecked(obj.valor == 1.0);
        ll2.addView(element);
        ll2.addView(getTagLabel(context, obj));
        ll.addView(ll2);
    }

    public static void drawPriceFields(Context context, LinearLayout ll, final Form obj){
        TableRow tr = new TableRow(context);

        TextView lbl = new TextView(context);
        lbl.setText("$ ");
        lbl.setTextSize(12);
        lbl.setTextColor(Color.GRAY);
        lbl.setPadding(20, 0, 20, 0);
        tr.addView(lbl);

        final EditText element = new EditText(context);
        element.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);
        element.setHint("0.00");

        // Runs on both gaining and losing focus, and skips an empty field. The range check applies
        // only when max and min are both nonzero. For example, with max 100 and min 10, "150" gets
        // "Valor fuera de rango", while with min 0 any well-formed value passes.
        element.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (element.getText().toString().length() > 0) {
                    if (!validatePrice(element.getText().toString())) {
                        element.setError("Formato de valor inválido");

                    } else if (obj.max != 0 && obj.min != 0 && (obj.max < Double.valueOf(element.getText().toString()) ||
                        obj.min > Double.valueOf(element.getText().toString())))
                    {
                        element.setError("Valor fuera de rango");
                    }
                }
            }
        });


        // A value of 0 or below leaves the field empty, so the "0.00" hint shows instead.
        if (obj.valor > 0) {
            element.setText(String.valueOf(obj.valor));
        }

        // The label goes straight into ll, above the one-row table that holds "$ " and the
        // weighted input.
        ll.addView(getTagLabel(context, obj));

        TableLayout ll2 = new TableLayout(context);
        ll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tr.addView(element);
        ll2.addView(tr);
        ll.addView(ll2);
    }

    public static void drawNumericFields(Context context, LinearLayout ll, Form obj, final TextView lblTotalValue, final ArrayList<Form> forms){
        EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);

        if (obj.valor > 0)
            element.setText(String.valueOf(obj.valor));

        ll.addView(getTagLabel(context, obj));
        ll.addView(element);
    }

    public static void drawTextareaFields(Context context, LinearLayout ll, Form obj){
        // The cast fails unless context is an Activity, because the width limit needs its window's
        // display.
        Activity activity = (Activity) context;
        EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setLines(3);
        // Width is capped at 30% of the display width. For example, 1080 pixels gives a 324-pixel
        // maximum.
        element.setMaxWidth((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.3));
        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);
        ll.addView(getTagLabel(context, obj));
        ll.addView(element);
    }

    public static void drawPictureFields(final Context context, LinearLayout ll, final Form obj, final AlertDialog.Builder builder, final int id_usuario){
        Activity activity = (Activity) context;

        Button element = new Button(context);
        element.setText("");
        element.setWidth((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.3));
        element.setHeight(32);
        element.setId(obj.id_tag);
        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);
        element.setGravity(Gravity.RIGHT);
        element.setSingleLine(true);

        ll.addView(getTagLabel(context, obj));
        ll.addView(element);

        // The shared builder gets its message and two buttons again on every click, so one builder
        // can serve several picture fields.
        element.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    builder.setMessage(context.getString(R.string.msg_photo_selection));
                    builder.setPositiveButton("Galería", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Records which field the image is for before the picker starts,
                            // because the result comes back to the activity rather than to this
                            // listener.
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                dispatchOpenGallery(context, SELECT_PICTURE);
                            } catch (IOException ex) {
                                Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });

                    builder.setNeutralButton("Cámara", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                dispatchTakePictureIntent(context, TAKE_PICTURE, id_usuario);
                            } catch (IOException ex) {
                                Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
                            }

                        }
                    });

                    builder.show();

                } catch (Exception ex) {
                    Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        });
    }


    public static void drawSpinnerFields(Context context, LinearLayout ll, Form obj, String[] spinner_names, int[] spinner_values){
        Spinner element = getSpinner(context, obj,  spinner_names, spinner_values);
        element.setEnabled(!obj.inactive);
        ll.addView(getTagLabel(context, obj));
        ll.addView(element);

    }

    /**
     * getTempFile also sets FormActivity.tmp_filename, and that path is what the camera is told to
     * write to.
     */
    private static void dispatchTakePictureIntent(Context context, int actionCode, int id_usuario) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context, id_usuario)));
        Activity activity = (Activity)context;
        activity.startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Opens a chooser for any image type, and always uses SELECT_PICTURE as the request code.
     */
    private static void dispatchOpenGallery(Context context, int actionCode) throws IOException {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Activity activity = (Activity)context;
        activity.startActivityForResult(Intent.createChooser(intent, "Seleccione una Imagen"), SELECT_PICTURE);
    }

    /**
     * The name joins the user id and the current time to the second. For example, user 7 gets
     * "7_<yyyyMMdd_HHmmss>.jpg", so two shots in the same second share a name. The folder under
     * external storage is named after the package and is created with mkdir if it is missing.
     */
    public static File getTempFile(Context context, int id_usuario) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = id_usuario + "_" + timeStamp + ".jpg";
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!path.exists()) {
            path.mkdir();
        }
        File fl = new File(path, imageFileName);
        FormActivity.tmp_filename = fl.getPath();
        return fl;
    }

    /**
     * Every Form in the list must own an EditText with its id_tag, or the cast or getText fails.
     * Non-empty numeric fields are summed and counted. For example, "10", "" and "5.5" give total
     * 15.5 and c = 2, so PROMEDIO is 7.750.
     */
    public static void displayTotal(final Context context, final ArrayList<Form> forms){
        Activity activity = (Activity)context;
        double val_total = 0;
        int c = 0;
        for (Form obj : forms) {
            EditText element = (EditText) activity.findViewById(obj.id_tag);
            if(!element.getText().toString().equals("")){
                try {
                    val_total += Double.parseDouble(element.getText().toString());
                    c++;
                } catch (NumberFormatException ex) {
                    // Text that is not a number, such as a lone ".", is skipped like an empty field.
                }
            }
        }
        // Pads the average to three decimals. A total of zero or less shows 0 instead, which also
        // avoids dividing by a count of 0.
        DecimalFormat df = new DecimalFormat("#.000");
        Toast.makeText(context,
                "TOTAL: " + val_total +	"\nPROMEDIO: " +
                        (val_total > 0 ? df.format(val_total / c) : 0),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Accepts either digits only, or up to five digits, a dot and one to three decimals. For
     * example, "12", "12.5" and ".5" pass, while "12." and "123456.1" fail.
     */
    private static boolean validatePrice(String v) {
        final String regexDecimal = "\\d{0,5}\\.\\d{1,3}";
        final String regexInt = "\\d+";
        return v.matches(regexDecimal + "|" + regexInt);
    }

    /**
     * names and values are parallel arrays: the label at index i stands for values[i].
     */
    private static Spinner getSpinner(Context context, Form form, String[] names, int[] values){


        Spinner spn = new Spinner(context);

        spn.setId(form.id_tag);

        ArrayAdapter adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, names);

        spn.setAdapter(adapter);
        // Every index whose value equals form.valor is selected in turn, so the last match wins. A
        // valor of 0 or below keeps the first entry.
        for(int i = 0 ; i < values.length; i++)
            if(form.valor > 0){
                if(values[i] == form.valor)
                    spn.setSelection(i);
            }

        return spn;
    }
}
