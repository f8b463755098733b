/*
 * Builds a data-entry form at runtime from a list of Form objects and reads values back from it.
 * drawFormRow picks a widget type from obj.tipo and appends a label plus widget to the given
 * layout. Each widget gets obj.id_tag as its view id, which is how displayTotal later finds it
 * with findViewById. Picture fields start a gallery or camera activity for result and leave the
 * target tag in FormActivity.selected_tag, plus the camera file path in FormActivity.tmp_filename.
 * The activity's result handler reads those static fields, so only one picture request can be
 * pending at a time.
 */
package obrato.zenda3.pr.helper;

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
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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

import obrato.zenda3.pr.main.FormActivity;
import obrato.zenda3.pr.main.R;
import obrato.zenda3.pr.model.Form;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormHelper {

    // Tipos de campo
    public static final int TIPO_TEXTO = 1;
    /**
     * Values compared against obj.tipo in drawFormRow; the alert variants 7, 8 and 9 draw like
     * combo, check and image.
     */
    public static final int TIPO_PRECIO = 2;
    public static final int TIPO_CHECK = 3;
    public static final int TIPO_IMAGEN = 4;
    public static final int TIPO_NUMERICO = 5;
    public static final int TIPO_COMBO = 6;
    public static final int TIPO_ALERTAPROVEEDOR = 7;
    public static final int TIPO_CHECKCONALERTA = 8;
    public static final int TIPO_IMAGENCONALERTA = 9;


    /**
     * Request codes passed to startActivityForResult so the activity's result callback can tell a
     * gallery pick from a camera capture.
     */
    public static final int SELECT_PICTURE = 1;
    public static final int TAKE_PICTURE = 2;

    /**
     * Adds a header with an info icon and a tappable "(ver totales)" label; tapping shows totals
     * for the given forms.
     */
    public static void drawTotalHeader(Context context, TextView lblTotalValue, LinearLayout ll, ArrayList<Form> forms) {

        LinearLayout ll_head = new LinearLayout(context);
        ll_head.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_head.setOrientation(LinearLayout.HORIZONTAL);
        ll_head.setPadding(0,0,0,20);

        ImageView itemImg = new ImageView( context );
        itemImg.setImageDrawable( context.getResources().getDrawable(R.drawable.ico_info) );
        itemImg.setPadding(0, 10, 10, 0);
        ll_head.addView(itemImg);

        TextView lblTotal = new TextView( context );
        lblTotal.setText("(ver totales)");
        lblTotal.setTextSize(12);
        lblTotal.setTextColor(Color.GRAY);
        lblTotal.setPadding(0,20,0,5);
        lblTotal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Totals come from the widgets' text at tap time, not from the values they were
                // drawn with.
                displayTotal(context, forms);
            }
        });

        ll_head.addView(lblTotal);

        ll.addView(ll_head);

    }

    /**
     * Inactive fields get a red label so they stand out next to their disabled widget.
     */
    public static TextView getTagLabel(Context context, Form obj){

        TextView lbl = new TextView(context);
        lbl.setTextSize(12);
        lbl.setTextColor( obj.inactive ? Color.RED : context.getResources().getColor(R.color.black) );
        lbl.setText(obj.tag);

        return lbl;
    }


    /**
     * The type sets in these checks do not overlap, so each known tipo draws exactly one widget
     * and an unknown tipo draws nothing.
     */
    public static void drawFormRow(Context context, LinearLayout ll, Form obj, AlertDialog.Builder builder, ArrayList<Form> forms, TextView lblTotalValue, int id_usuario, String[] spinner_names, int[] spinner_values){

        // Elementos para dibujar de acuerdo al tipo de datos
        if (obj.tipo == TIPO_CHECK || obj.tipo == TIPO_CHECKCONALERTA){
            drawCheckFields(context, ll, obj);
        }
        if (obj.tipo == TIPO_PRECIO){
            drawPriceFields(context, ll, obj);
        }
        if (obj.tipo == TIPO_NUMERICO){
            drawNumericFields(context, ll, obj, lblTotalValue, forms);
        }
        if (obj.tipo == TIPO_TEXTO){
            drawTextareaFields(context, ll, obj);
        }
        if (obj.tipo == TIPO_IMAGEN || obj.tipo == TIPO_IMAGENCONALERTA){
            drawPictureFields(context, ll, obj, builder, id_usuario);
        }
        if (obj.tipo == TIPO_COMBO || obj.tipo == TIPO_ALERTAPROVEEDOR){
            drawSpinnerFields(context, ll, obj, spinner_names, spinner_values);
        }
    }



    public static void drawCheckFields(Context context, LinearLayout ll, Form obj){

        LinearLayout ll_2 = new LinearLayout(context);
        ll_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        ll_2.setOrientation(LinearLayout.HORIZONTAL);
        ll_2.setGravity(0x10);

        CheckBox element = new CheckBox( context );
        // The tag id becomes the view id so the value can be looked up later by findViewById.
        element.setId(obj.id_tag);
        element.setFocusable(true);
        element.setGravity(Gravity.RIGHT);
        element.setEnabled(!obj.inactive);
        // Only valor 1 starts the box checked; 0 or any other value leaves it unchecked.
        element.setChecked( obj.valor == 1 ? true : false );
        ll_2.addView(element);

        ll_2.addView(getTagLabel(context, obj));

        ll.addView(ll_2);

    }


    public static void drawPriceFields(Context context, LinearLayout ll, Form obj){

        TableRow tr = new TableRow(context);

        TextView lbl = new TextView(context);
        lbl.setText("$ ");
        lbl.setTextSize(12);
        lbl.setTextColor(Color.GRAY);
        lbl.setPadding(20,0,20,0);
        tr.addView(lbl);

        final EditText element = new EditText(context);
        element.setLayoutParams(new TableRow.LayoutParams(0, TableLayout.LayoutParams.WRAP_CONTENT, 1f));
        element.setId(obj.id_tag);

        // Decimal number keyboard; the text is still checked by validatePrice when focus changes.
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);
        element.setHint("0.00");
        element.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Runs both when the field gains and when it loses focus, and only if something
                // was typed.
                if (element.getText().toString().length() > 0){
                    // Validar precio
                    if (!FormHelper.validatePrice(element.getText().toString())) {
                        element.setError("Formato de valor inválido");
                    }
                    else{
                        // Validar rangos definidos
                        if (obj.max != 0 && obj.min != 0 && (obj.max < Double.valueOf(element.getText().toString()) || obj.min > Double.valueOf(element.getText().toString()))) {
                            element.setError("Valor fuera de rango");
                        }
                    }
                }
            }
        });

        // A valor of 0 or below leaves the field empty so the "0.00" hint shows.
        if (obj.valor > 0)
            element.setText( String.valueOf(obj.valor) );

        // The label goes into the outer layout before the table, so it sits above the "$" row.
        ll.addView(getTagLabel(context, obj));

        TableLayout ll_2 = new TableLayout(context);
        ll_2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // Width 0 with weight 1 makes the input fill whatever width the "$ " label leaves in the
        // row.
        tr.addView(element);

        ll_2.addView(tr);

        ll.addView(ll_2);
    }


    public static void drawNumericFields(Context context, LinearLayout ll, Form obj, TextView lblTotalValue, ArrayList<Form> forms){


        EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);
        // As for prices, a non-positive valor leaves the field blank.
        if (obj.valor > 0)
            element.setText( String.valueOf(obj.valor) );

        ll.addView(getTagLabel(context, obj));
        ll.addView(element);
    }


    public static void drawTextareaFields(Context context, LinearLayout ll, Form obj){
        Activity activity = (Activity)context;
        EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setLines(3);
        // Caps width at 30% of the display width, e.g. 1080 px gives 324 px.
        element.setMaxWidth((int)(activity.getWindowManager().getDefaultDisplay().getWidth() * 0.30));

        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);

        ll.addView(getTagLabel(context, obj));
        ll.addView(element);
    }

    /**
     * The button caption is obj.texto; tapping it asks the user to choose gallery or camera.
     */
    public static void drawPictureFields(final Context context, LinearLayout ll, final Form obj, final AlertDialog.Builder builder, final int id_usuario){
        Activity activity = (Activity)context;
        Button element = new Button(context);

        element.setText("");
        element.setWidth((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.30));
        element.setHeight(32);

        element.setId(obj.id_tag);

        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);

        ll.addView(getTagLabel(context, obj));
        ll.addView(element);

        // Capture button clicks
        element.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                try {

                    // The builder is shared across picture fields, so message and buttons are set
                    // again on each click before showing.
                    builder.setMessage(context.getString(R.string.msg_photo_selection));

                    builder.setPositiveButton("Galería", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Records which field the chosen image belongs to, for the activity's
                            // result handler.
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                dispatchOpenGallery(context, SELECT_PICTURE);
                            } catch (IOException ex) {
                                Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });

                    builder.setNeutralButton("Cámara", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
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


        Spinner element = getSpinner(context, obj, spinner_names, spinner_values);
        element.setEnabled(!obj.inactive);

        ll.addView(getTagLabel(context, obj));
        ll.addView(element);
    }





    private static void dispatchTakePictureIntent(Context context, int actionCode, int id_usuario) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full image to this file; getTempFile also
        // stores its path in FormActivity.tmp_filename.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(getTempFile(context, id_usuario)));
        Activity activity = (Activity)context;
        activity.startActivityForResult(takePictureIntent, actionCode);
    }


    /**
     * Abre un intent para obtener una imagen de la galería del teléfono
     * @param ctx interfaz llamada
     * @param actionCode Código SELECT_PICTURE
     * @throws IOException Error al abrir galería
     */
    private static void dispatchOpenGallery(Context ctx, int actionCode) throws IOException {

        // A chooser over ACTION_GET_CONTENT for any image type lets the user pick the source app.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity)ctx).startActivityForResult(
                Intent.createChooser(intent, "Seleccione una Imagen"),
                SELECT_PICTURE);
    }

    // Nombre del archivo temporal
    private static File getTempFile(Context context, int id_usuario) {

        // Get time stamp
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // Name is user id, underscore, timestamp to the second, ".jpg"; two captures by one user
        // in the same second get the same name.
        String imageFileName = id_usuario + "_" + timeStamp + ".jpg";

        // Find the dir to save cached images to
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());

        // mkdir creates only the last level, a folder named after the package under external
        // storage.
        if (!path.exists())
            path.mkdir();

        File fl = new File(path, imageFileName);

        //Almacena el path en la variable global tmp_filename
        //Para utilizarlo luego en el callback de la Camara
        FormActivity.tmp_filename = fl.getPath();

        return fl;
    }

    /**
     * Mostrar total y promedio de precios
     * @param context
     * @param forms
     */
    public static void displayTotal(Context context, ArrayList<Form> forms) {

        // Every form in the list must resolve to an EditText in this activity, since each view is
        // used as one.
        Activity activity = (Activity)context;
        double val_total = 0;
        int c = 0;
        for (Form obj : forms) {

            EditText element = activity.findViewById(obj.id_tag);

            // Empty fields are skipped and not counted toward the average.
            if (!element.getText().toString().equals("")){
                try {
                    val_total += Double.parseDouble(element.getText().toString());
                    c++;
                } catch (NumberFormatException ex) {
                    // Text that is not a number, such as a lone ".", is skipped like an empty field.
                }
            }
        }
        DecimalFormat df = new DecimalFormat("#.000");
        // Average is total divided by the count of filled fields: 10 and 20 give total 30.0 and
        // average "15.000"; a total of 0 prints 0, which also avoids dividing by a zero count.
        Toast.makeText(context, "TOTAL: " + val_total + "\nPROMEDIO: " + (val_total > 0 ? df.format((val_total / c)) : 0), Toast.LENGTH_LONG).show();
    }

    private static Spinner getSpinner(Context context, Form form, String[] names, int[] values) {

        // Construct the spinner UI element.
        Spinner spn = new Spinner(context);
        // Spinner gets the tag id like the other widgets so it can be found by id.
        spn.setId(form.id_tag);

        // Hook up the spinner to the list of strings that will be displayed for it.
        ArrayAdapter wrapped = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, names);

        spn.setAdapter(wrapped);

        // Establecer el valor del seleccionado
        for (int i=0; i<values.length; i++) {
            // names and values are parallel arrays; the last index whose value equals valor is
            // selected, and valor 0 or less keeps the first item.
            if (form.valor > 0 && values[i] == form.valor)
                spn.setSelection(i);
        }

        return spn;

    }

    private static boolean validatePrice(String v) {
        // Accepts up to five integer digits with one to three decimals, or an integer of any
        // length: "12.5", ".5" and "123456" pass; "5." and "123456.1" fail.
        String regexDecimal = "\\d{0,5}\\.\\d{1,3}";
        String regexInt = "\\d+";
        return v.matches(regexDecimal + "|" + regexInt);
    }
}
