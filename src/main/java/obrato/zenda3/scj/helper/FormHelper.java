/*
 * Builds form screens in code: drawFormRow turns each Form into a label plus an input chosen by
 * its tipo, and every input gets the view id obj.id_tag, so later code such as displayTotal finds
 * it with findViewById. Picture fields start the camera or gallery for a result and leave the
 * target tag and temp file path in static FormActivity fields, which the activity reads when the
 * result comes back. Several methods cast the Context to Activity, so they need an Activity
 * context.
 */
package obrato.zenda3.scj.helper;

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

import obrato.zenda3.scj.main.R;
import obrato.zenda3.scj.main.FormActivity;
import obrato.zenda3.scj.model.Form;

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
     * Request codes for startActivityForResult, so the activity can tell a gallery result from a
     * camera result.
     */
    public static final int SELECT_PICTURE = 1;
    public static final int TAKE_PICTURE = 2;
    /**
     * Field types; drawFormRow compares tipo against these same numbers written as literals.
     */
    public static final int TIPO_TEXTO = 1;
    public static final int TIPO_PRECIO = 2;
    public static final int TIPO_CHECK = 3;
    public static final int TIPO_IMAGEN = 4;
    public static final int TIPO_NUMERICO = 5;
    public static final int TIPO_COMBO = 6;
    public static final int TIPO_ALERTAPROVEEDOR = 7;
    public static final int TIPO_CHECKCONALERTA = 8;
    public static final int TIPO_IMAGENCONALERTA = 9;
 
    /**
     * Adds a horizontal row with an info icon and a "(ver totales)" link; forms is captured, so a
     * tap sums whatever views exist for those tags at that moment.
     */
    public static void drawTotalHeader(final Context context, final TextView lblTotalValue, LinearLayout ll, final ArrayList<Form> forms) {
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // 0 is LinearLayout.HORIZONTAL.
        ll2.setOrientation(0);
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
            @Override public void onClick(View v) {                
                FormHelper.displayTotal(context, forms);                
            }
        });
        ll2.addView(lblTotal);
        ll.addView(ll2);
    }
    
    public static TextView getTagLabel(Context context, Form obj) {
        TextView lbl = new TextView(context);
        lbl.setTextSize(12);
        // Inactive fields get a red label; each drawer disables the input itself.
        lbl.setTextColor(obj.inactive ? Color.RED : context.getResources().getColor(R.color.black));
        lbl.setText(obj.tag);
        
        return lbl;
    }
    
	/**
	 * Picks one drawer per tipo: 3 and 8 become checkboxes, 9 is drawn like 4 as a picture button,
	 * and 7 like 6 as a spinner; any other tipo adds nothing to ll.
	 */
	public static void drawFormRow(Context context, LinearLayout ll, Form obj, AlertDialog.Builder builder, ArrayList<Form> forms, TextView lblTotalValue, int id_usuario, String[] spinner_names, int[] spinner_values) {
        if (obj.tipo == 3 || obj.tipo == 8) FormHelper.drawCheckFields(context, ll, obj);
        if (obj.tipo == 2) FormHelper.drawPriceFields(context, ll, obj);
        if (obj.tipo == 5) FormHelper.drawNumericFields(context, ll, obj, lblTotalValue, forms);
        if (obj.tipo == 1) FormHelper.drawTextareaFields(context, ll, obj);
        if (obj.tipo == 4 || obj.tipo == 9) FormHelper.drawPictureFields(context, ll, obj, builder, id_usuario);
        if (obj.tipo == 6 || obj.tipo == 7) FormHelper.drawSpinnerFields(context, ll, obj, spinner_names, spinner_values);
    }
    
    public static void drawCheckFields(Context context, LinearLayout ll, Form obj) {
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        ll2.setOrientation(0);
        ll2.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox element = new CheckBox(context);
        // The id lets the activity read the value back later, so id_tag values must be unique on
        // the screen.
        element.setId(obj.id_tag);
        element.setFocusable(true);		
        element.setGravity(Gravity.RIGHT);
        element.setEnabled(!obj.inactive);
        // Only a valor of exactly 1 starts checked.
        element.setChecked(obj.valor == 1);    
        ll2.addView(element);
        
        ll2.addView(FormHelper.getTagLabel(context, obj));
        
        ll.addView(ll2);
    }
    
    public static void drawPriceFields(final Context context, LinearLayout ll, final Form obj) {
        TableRow tr = new TableRow(context);

        TextView lbl = new TextView(context);
        lbl.setText("$ ");
        lbl.setTextSize(12);
        lbl.setTextColor(Color.GRAY);
        lbl.setPadding(20, 0, 20, 0);
        tr.addView(lbl);

        //build edittext
        final EditText element = new EditText(context);
        // Width 0 with weight 1 makes the editor take the row space left after the "$" label.
        element.setLayoutParams(new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);

        element.setHint("0.00");
        element.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override public void onFocusChange(View view, boolean b) {
                // Runs on both gaining and losing focus, and empty text is skipped. Double.valueOf
                // is reached only after validatePrice passes, so it parses. The range test applies
                // only when both max and min are nonzero: with min 10 and max 100, "150" gets the
                // range error, but with min 0 no range is checked.
                if (element.getText().toString().length() > 0) {
                    if (!validatePrice(element.getText().toString())) {                            
                        element.setError("Formato de valor inválido");
                    } else if (obj.max != 0 && obj.min != 0 && (obj.max < Double.valueOf(element.getText().toString()) || obj.min > Double.valueOf(element.getText().toString()))) {
                        element.setError("Valor fuera de rango");
                    }
                        
                }
            }
        });
        // A valor of 0 or less leaves the field empty so the hint shows.
        if (obj.valor > 0) element.setText(String.valueOf(obj.valor));

        // The label goes into ll before the table, so it sits above the "$" and editor row.
        ll.addView(FormHelper.getTagLabel(context, obj));

        TableLayout ll2 = new TableLayout(context);
        ll2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        tr.addView(element);
        ll2.addView(tr);

        ll.addView(ll2);
    }
    
    /**
     * Like the price field but without the "$" row, hint or validation; decimals are allowed and a
     * minus sign is not.
     */
    public static void drawNumericFields(Context context, LinearLayout ll, Form obj, TextView lblTotalValue, ArrayList<Form> forms) {
        final EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);
        if (obj.valor > 0) element.setText(String.valueOf(obj.valor));

        ll.addView(FormHelper.getTagLabel(context, obj));
        ll.addView(element);
    }    
    
    public static void drawTextareaFields(Context context, LinearLayout ll, Form obj) {                
        // Throws ClassCastException unless context is an Activity; the Activity supplies the
        // display width.
        Activity activity = (Activity) context;        
        EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setLines(3);
        // Caps the width at 30% of the display width, e.g. a 720-pixel display gives 216.
        element.setMaxWidth((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.3));
        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);

        ll.addView(FormHelper.getTagLabel(context, obj));
        ll.addView(element);
    }
    
    /**
     * The button shows obj.texto; a click reuses the shared builder, resetting its message and
     * both buttons each time, to offer gallery or camera.
     */
    public static void drawPictureFields(final Context context, LinearLayout ll, final Form obj, final AlertDialog.Builder builder, final int id_usuario) {        
        Activity activity = (Activity) context;
        Button element = new Button(context);                          
        element.setText("");                
        element.setWidth((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.3));
        // 32 is in pixels, not dp.
        element.setHeight(32);
        element.setId(obj.id_tag);
        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);
        element.setGravity(Gravity.RIGHT);
        element.setSingleLine(true);

        ll.addView(FormHelper.getTagLabel(context, obj));
        ll.addView(element);

        element.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {                     
                try {                   
                    builder.setMessage(context.getString(R.string.msg_photo_selection));
                    builder.setPositiveButton("Galería", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {                            
                            // Recorded before launching, because the result arrives later in the
                            // activity and must know which field to fill.
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                FormHelper.dispatchOpenGallery(context, SELECT_PICTURE);                                
                            } catch (IOException ex) {
                                Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                    builder.setNeutralButton("Cámara", new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                FormHelper.dispatchTakePictureIntent(context, TAKE_PICTURE, id_usuario);                                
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
    
    public static void drawSpinnerFields(Context context, LinearLayout ll, Form obj, String[] spinner_names, int[] spinner_values) {
        Spinner element = getSpinner(context, obj, spinner_names, spinner_values);
        element.setEnabled(!obj.inactive);
        
        ll.addView(FormHelper.getTagLabel(context, obj));
        ll.addView(element);        
    }

    /**
     * The camera writes the full image to the temp file; getTempFile also stores its path in
     * FormActivity.tmp_filename for the result handler.
     */
    private static void dispatchTakePictureIntent(Context context, int actionCode, int id_usuario) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(context, id_usuario)));

        Activity activity = (Activity) context;
        activity.startActivityForResult(takePictureIntent, actionCode);
    }

    /**
     * Lets the user pick any image through a chooser; the activity is started with request code
     * SELECT_PICTURE.
     */
    private static void dispatchOpenGallery(Context context, int actionCode) throws IOException {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Activity activity = (Activity) context;
        activity.startActivityForResult(Intent.createChooser(intent, "Seleccione una Imagen"), SELECT_PICTURE);
    }
    
    /**
     * Builds the name from id_usuario, an underscore and a yyyyMMdd_HHmmss stamp plus ".jpg", in a
     * folder named after the package under external storage; mkdir creates only that last folder.
     * Two calls in the same second for one user give the same name. The path is also saved in
     * FormActivity.tmp_filename.
     */
    public static File getTempFile(Context context, int id_usuario) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = id_usuario + "_" + timeStamp + ".jpg";
        File path = new File(Environment.getExternalStorageDirectory(),  context.getPackageName());
        if(!path.exists()) path.mkdir();
        File fl = new File(path, imageFileName);
        FormActivity.tmp_filename = fl.getPath();
        return fl;
    }
    
    /**
     * Each form in the list must have an EditText on screen with its id_tag, or the cast or
     * getText fails. Empty and "." entries are skipped and not counted: for "2", "" and "4.5" the
     * total is 6.5, c is 2 and the average shows as 3.250. When the total is 0 the average prints
     * as 0, which also avoids dividing by a zero count.
     */
    public static void displayTotal(final Context context, ArrayList<Form> forms) {                
        Activity activity = (Activity) context;
        double val_total = 0; int c = 0;
        for (Form obj : forms) {
            EditText element = (EditText) activity.findViewById(obj.id_tag);
            if (!element.getText().toString().equals("") && !element.getText().toString().equals(".")) {
                val_total += Double.parseDouble(element.getText().toString());
                c++;
            }
        }
        // "#.000" gives three decimals and may drop the integer digit, so 0.5 prints as ".500";
        // the total is printed unformatted.
        DecimalFormat df = new DecimalFormat("#.000"); 
        Toast.makeText(context, 
            "TOTAL: " + val_total + "\nPROMEDIO: " + (val_total > 0 ? df.format(val_total/c) : 0 ), 
            Toast.LENGTH_LONG).show();   
    }
    
    /**
     * names and values are parallel arrays: the spinner shows names, and the selected item is the
     * index whose value equals form.valor, the last one if several match. A valor of 0 or less
     * keeps the first item.
     */
    private static Spinner getSpinner(Context context, Form form, String[] names, int[] values) {            
        Spinner spn = new Spinner(context);
        spn.setId(form.id_tag);
        ArrayAdapter arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, names);
        spn.setAdapter(arrayAdapter);

        for (int i = 0; i < values.length; i++) {
            if (form.valor > 0 && values[i] == form.valor) spn.setSelection(i);
        }

        return spn;
    }
    
    /**
     * Accepts up to five digits, a dot and one to three decimals, or any run of digits: "12.5",
     * ".25" and "1234567" pass, while "12.", "1.2345" and "123456.1" fail.
     */
    private static boolean validatePrice(String v){
        String regexDecimal = "\\d{0,5}\\.\\d{1,3}";
        String regexInt = "\\d+";

        return v.matches(regexDecimal + "|" + regexInt);
    }  
}
