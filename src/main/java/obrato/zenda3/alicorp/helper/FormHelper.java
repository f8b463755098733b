/*
 * Builds the input rows of a form at runtime, choosing a widget for each Form by its tipo code and
 * giving it the Form's id_tag as its view id, so later code such as displayTotal can find the
 * value with findViewById. Picture rows open a dialog that stores the tag in
 * FormActivity.selected_tag and starts the camera or gallery with startActivityForResult.
 * getTempFile records the camera output path in FormActivity.tmp_filename, so both static fields
 * are set before the result returns. The text, picture and total methods cast the context to
 * Activity, so they need an Activity.
 */
package obrato.zenda3.alicorp.helper;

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

import obrato.zenda3.alicorp.main.FormActivity;
import obrato.zenda3.alicorp.model.Form;
import obrato.zenda3.alicorp.main.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FormHelper {

    /*CONSTANTE  A USAR PARA LA LOGICA!!!*/
    public static final int TIPO_TEXTO = 1, TIPO_PRECIO = 2, TIPO_CHECK = 3, TIPO_IMAGEN = 4, TIPO_NUMERICO = 5, TIPO_COMBO = 6 ,TIPO_ALERTAPROVEEDOR = 7,TIPO_CHECKCONALERTA=8,TIPO_IMAGENCONALERTA=9;
    /**
     * Request codes passed to startActivityForResult, so the returned result can be told apart.
     */
    public static final int SELECT_PICTURE = 1;
    public static final int TAKE_PICTURE = 2;

    /**
     * Dibuja la fila con el enlace para ver los totales de los TAGS
     */
    public static void drawTotalHeader(final Context context, TextView lblTotalValue, LinearLayout ll, final ArrayList<Form> forms){
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setPadding(0, 0, 0, 20);

        ImageView itemImg=new ImageView(context);
        itemImg.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_info));
        itemImg.setPadding(0, 10, 10, 0);
        ll2.addView(itemImg);

        final TextView lblTotal = new TextView(context);
        lblTotal.setText("(ver totales)");
        lblTotal.setTextSize(12);
        lblTotal.setTextColor(Color.GRAY);
        lblTotal.setPadding(0, 20, 0, 5);
        // Reads the current values of all forms only when tapped, so the total reflects what the
        // user has typed by then.
        lblTotal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTotal(context,forms);
            }
        });
        ll2.addView(lblTotal);
        ll.addView(ll2);
    }

    /**
     * Devuelve un Textview con la descripcion del Tag
     */
    public static TextView getTagLabel(Context context,Form obj){
        //Creando etiqueta con el tag actual
        TextView lbl = new TextView(context);
        lbl.setTextSize(12);
        // Inactive tags are labelled in red and their input widgets are disabled by the draw
        // methods.
        lbl.setTextColor(	obj.inactive ? Color.RED:context.getResources().getColor(R.color.black));
        lbl.setText(obj.tag);
        return lbl;
    }

    /**
     * Funcion HUB que redirige a los respectivos Drawners segun Formato del TAG
     */
    public static void drawFormRow(final Context context, LinearLayout ll, final Form obj, final AlertDialog.Builder builder,final ArrayList<Form> forms,final TextView lblTotalValue,final int id_usuario,String[] spinner_names,int[] spinner_values){
        /*DIBUJANDO EL ROW*/
        if (obj.tipo==TIPO_CHECK||obj.tipo==TIPO_CHECKCONALERTA)
            drawCheckFields(context,ll,obj);
        if (obj.tipo==TIPO_PRECIO)
            drawPriceFields(context,ll,obj);
        if (obj.tipo==TIPO_NUMERICO)
            drawNumericFields(context,ll,obj,lblTotalValue,forms);
        if (obj.tipo==TIPO_TEXTO)
            drawTextareaFields(context,ll,obj);
        if (obj.tipo==TIPO_IMAGEN||obj.tipo==TIPO_IMAGENCONALERTA)
            drawPictureFields(context,ll,obj,builder,id_usuario);
        if (obj.tipo==TIPO_COMBO||obj.tipo==TIPO_ALERTAPROVEEDOR)
            drawSpinnerFields(context,ll,obj,spinner_names,spinner_values);
    }


    /**
     * Dibuja el View correspondiente a un Check y su correspondiente etiqueta (Por cada TAG)
     */
    public static void drawCheckFields(Context context,LinearLayout ll,Form obj){
        LinearLayout ll2 = new LinearLayout(context);
        ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ll2.setOrientation(LinearLayout.HORIZONTAL);
        ll2.setGravity(Gravity.CENTER_VERTICAL);

        CheckBox element =  new CheckBox(context);
        // The view id is the tag id, so id_tag values must be unique within the activity for
        // findViewById to return the right widget.
        element.setId(obj.id_tag);
        element.setFocusable(true);
        element.setGravity(Gravity.RIGHT);
        element.setEnabled(!obj.inactive);
        // Only valor 1 shows as checked; 0, negatives and other numbers leave it unchecked.
        element.setChecked(obj.valor==1 ? true : false);
        ll2.addView(element);
        ll2.addView(getTagLabel(context, obj));

        ll.addView(ll2);
    }

    /**
     * Dibuja el View correspondiente a un EditText de precios y su etiqueta
     */
    public static void drawPriceFields(final Context context,LinearLayout ll,final Form obj){
        final TableRow tr = new TableRow(context);
        final TextView lbl = new TextView(context);
        lbl.setText("$ ");
        lbl.setTextSize(12);
        lbl.setTextColor(Color.GRAY);
        lbl.setPadding(20, 0, 20, 0);
        tr.addView(lbl);

        final EditText element = new EditText(context);
        // Width 0 with weight 1 lets the EditText take all the row width left after the "$ "
        // label.
        TableRow.LayoutParams params = new TableRow.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1);
        element.setLayoutParams(params);
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);
        element.setHint("0.00");

        //Validando el precio al salir del elemento (Precio maximo-minimo) - solo si esta configurado min y max
        element.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // The focus flag is ignored, so the check runs both on entering and on leaving the
                // field; empty text is never flagged.
                if(element.getText().toString().length()>0){
                    if(!validatePrice(element.getText().toString()))
                        element.setError("Formato de valor inválido");
                    else{
                        // The range is enforced only when both bounds are nonzero; with min 1.5
                        // and max 10, "12" gets the range error, while with min 0 any valid number
                        // passes.
                        if( obj.max!=0 && obj.min!=0 )
                            if( (obj.max < Double.valueOf(element.getText().toString()) || obj.min > Double.valueOf(element.getText().toString())) ){
                                element.setError("Valor fuera de rango");
                            }
                    }
                }
            }
        });
        //Poniendo el valor anterior del TAG
        if (obj.valor>0) element.setText(String.valueOf(obj.valor));
        ll.addView(getTagLabel(context, obj));

        /*Donde se mostrara la etiqueta con el tag actual*/
        TableLayout ll2 = new TableLayout(context);
        ll2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tr.addView(element);
        ll2.addView(tr);
        ll.addView(ll2);
    }

    /**
     * Dibuja el View correspondiente a un EditText Numerico y su correspondiente etiqueta
     */
    public static void drawNumericFields(Context context,LinearLayout ll,final Form obj,final TextView lblTotalValue,final ArrayList<Form> forms){
        EditText element = new EditText(context);
        element.setId(obj.id_tag);
        element.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        element.setEnabled(!obj.inactive);
        if (obj.valor>0) element.setText(String.valueOf(obj.valor));
        ll.addView(getTagLabel(context, obj));
        ll.addView(element);
    }

    /**
     * Dibuja el View correspondiente a un EditText de Texto y su correspondiente etiqueta
     */
    public static void drawTextareaFields(Context context,LinearLayout ll,Form obj){
        Activity col = (Activity) context;
        EditText element =  new EditText(context);
        element.setId(obj.id_tag);
        element.setLines(3);
        // Caps the box at 30% of the screen width, e.g. 324 px on a 1080 px wide display.
        element.setMaxWidth((int)(col.getWindowManager().getDefaultDisplay().getWidth()*0.3));
        element.setEnabled(!obj.inactive);
        element.setText(obj.texto);
        ll.addView(getTagLabel(context,obj));
        ll.addView(element);
    }

    /**
     * Dibuja el View correspondiente a un Boton de CARGAR IMAGEN y su correspondiente etiqueta
     */
    public static void drawPictureFields(final Context context, LinearLayout ll, final Form obj, final AlertDialog.Builder builder, final int id_usuario){
        Activity col = (Activity) context;
        Button element = new Button(context);
        element.setText("");
        element.setWidth((int)(col.getWindowManager().getDefaultDisplay().getWidth()*0.3));
        element.setHeight(32);
        element.setId(obj.id_tag);
        element.setEnabled(!obj.inactive);

        // Replaces the empty text set above, so the button shows the Form's stored texto.
        element.setText(obj.texto);
        element.setGravity(Gravity.RIGHT);
        element.setSingleLine(true);

        ll.addView(getTagLabel(context,obj));
        ll.addView(element);

        element.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                try {
                    /*Dibujando el alert para la imagen*/
                    builder.setMessage(context.getString(R.string.msg_photo_selection));
                    builder.setPositiveButton("Galería",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Stored before the chooser starts, so the returned image can be tied
                            // to this tag.
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                dispatchOpenGallery(context,FormHelper.SELECT_PICTURE);
                            } catch (IOException ex) {
                                Logger.getLogger(FormActivity.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                    builder.setNeutralButton("Cámara",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            FormActivity.selected_tag = obj.id_tag;
                            try {
                                dispatchTakePictureIntent(context,FormHelper.TAKE_PICTURE,id_usuario);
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

    /**
     * Dibuja el View correspondiente a un Spinner y su correspondiente etiqueta
     */
    public static void drawSpinnerFields(Context context,LinearLayout ll,Form obj,String spinner_names[],int[] spinner_values){
        Spinner element = getSpinner(context,obj,spinner_names,spinner_values);
        element.setEnabled(!obj.inactive);
        ll.addView(getTagLabel(context,obj));
        ll.addView(element);
    }


    /* Inicia un camara en el dispositivo para tomar la foto
    *
    * */
    private static void dispatchTakePictureIntent(Context context, int actionCode, int id_usuario) throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // EXTRA_OUTPUT makes the camera write the full image to the temp file, whose path
        // getTempFile has also stored in FormActivity.tmp_filename.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(getTempFile(context,id_usuario)));
        Activity col = (Activity)context;
        col.startActivityForResult(takePictureIntent, actionCode);
    }

    // Abre el selector de imagenes de la galeria
    private static void dispatchOpenGallery(Context context,int actionCode) throws IOException{
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Activity col = (Activity)context;
        col.startActivityForResult(Intent.createChooser(intent, "Seleccione una Imagen"),FormHelper.SELECT_PICTURE);
    }

    public static File getTempFile(Context context,int id_usuario)
    {
        // For user 7 the name is 7_ followed by the yyyyMMdd_HHmmss timestamp and .jpg, so two
        // photos by the same user within one second share a file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = id_usuario+"_"+timeStamp + ".jpg";
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        // mkdir creates only the last directory level, and its result is not checked.
        if (!path.exists()) path.mkdir();
        File fl = new File(path, imageFileName);
        // Side effect: every call overwrites the shared FormActivity.tmp_filename with this path.
        FormActivity.tmp_filename = fl.getPath();
        return fl;
    }

    /* Desplega un alert con los totales de los tags
   *
   *
   * */
    public static void displayTotal(Context context,ArrayList<Form> forms){
        Activity col = (Activity)context;
        double val_total=0;
        int c=0;
        for(Form obj:forms){
            // Every Form in the list must have an EditText with its id_tag in the activity, or the
            // cast or getText fails.
            EditText element = (EditText)col.findViewById(obj.id_tag);
            // Empty fields are skipped and not counted, so they do not pull the average down.
            if(!element.getText().toString().equals("")){
                try {
                    val_total += Double.parseDouble(element.getText().toString());
                    c++;
                } catch (NumberFormatException ex) {
                    // Text that is not a number, such as a lone ".", is skipped like an empty field.
                }
            }
        }
        DecimalFormat df = new DecimalFormat("#.000");
        // The average is shown only when the total is above 0; values 2 and 4.5 give total 6.5 and
        // average 3.250, and "#.000" prints 0.5 as .500 with no leading zero.
        Toast.makeText(col,"TOTAL: "+ val_total +"\nPROMEDIO: "+(val_total>0? df.format(val_total / c): 0), Toast.LENGTH_LONG).show();
    }

    /*FUNCIONES AUXILIARES*/
    private static Spinner getSpinner(Context context,Form form,String[] names,int[] values){
        Spinner spn = new Spinner(context);
        spn.setId(form.id_tag);
        spn.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, names));

        // setea el spinner segun el valor que tenia anteriormente
        for(int i=0;i<values.length;i++)
            if (form.valor>0 && values[i] ==  form.valor)
                spn.setSelection(i);
        return spn;
    }
    private static boolean validatePrice(String v){
        // Accepts up to five digits, a dot and one to three decimals, or digits only: "12.5",
        // ".25" and "123" pass, while "12.", "123456.1" and "-3" fail.
        String regexDecimal="\\d{0,5}\\.\\d{1,3}";
        String regexInt="\\d+";
        return v.matches(regexDecimal+"|"+regexInt);
    }


}
