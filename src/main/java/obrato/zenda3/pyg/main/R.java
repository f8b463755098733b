package obrato.zenda3.pyg.main;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f040000;
        public static final int blue=0x7f040001;
        public static final int error=0x7f040002;
        public static final int gray=0x7f040003;
        public static final int green=0x7f040004;
        public static final int listcolor=0x7f040005;
        public static final int mainBgColor=0x7f040006;
        public static final int red=0x7f040007;
        public static final int skyblue=0x7f040008;
        public static final int white=0x7f040009;
    }
    public static final class drawable {
        public static final int arrow_left_disabled=0x7f020000;
        public static final int arrow_left_enabled=0x7f020001;
        public static final int arrow_right_disabled=0x7f020002;
        public static final int arrow_right_enabled=0x7f020003;
        public static final int bg=0x7f020004;
        public static final int bg_blue=0x7f020005;
        public static final int bg_bottom_bar=0x7f020006;
        public static final int bg_btn_active=0x7f020007;
        public static final int bg_btn_normal=0x7f020008;
        public static final int bg_category=0x7f020009;
        public static final int bg_category_mini=0x7f02000a;
        public static final int bg_dialog_header=0x7f02000b;
        public static final int bg_error=0x7f02000c;
        public static final int bg_gray=0x7f02000d;
        public static final int bg_tag=0x7f02000e;
        public static final int bg_top_bar=0x7f02000f;
        public static final int btn_ayuda=0x7f020010;
        public static final int btn_ayuda_active=0x7f020011;
        public static final int btn_ayuda_normal=0x7f020012;
        public static final int btn_blue=0x7f020013;
        public static final int btn_camera=0x7f020014;
        public static final int btn_camera_active=0x7f020015;
        public static final int btn_camera_normal=0x7f020016;
        public static final int btn_camera_ok=0x7f020017;
        public static final int btn_cargar=0x7f020018;
        public static final int btn_cargar_active=0x7f020019;
        public static final int btn_cargar_normal=0x7f02001a;
        public static final int btn_clave=0x7f02001b;
        public static final int btn_clave_active=0x7f02001c;
        public static final int btn_clave_normal=0x7f02001d;
        public static final int btn_clear=0x7f02001e;
        public static final int btn_clear_active=0x7f02001f;
        public static final int btn_clear_normal=0x7f020020;
        public static final int btn_gallery=0x7f020021;
        public static final int btn_gallery_active=0x7f020022;
        public static final int btn_gallery_normal=0x7f020023;
        public static final int btn_login=0x7f020024;
        public static final int btn_login_active=0x7f020025;
        public static final int btn_login_normal=0x7f020026;
        public static final int btn_logout=0x7f020027;
        public static final int btn_logout_active=0x7f020028;
        public static final int btn_logout_normal=0x7f020029;
        public static final int btn_messages_active=0x7f02002a;
        public static final int btn_messages_normal=0x7f02002b;
        public static final int btn_performance=0x7f02002c;
        public static final int btn_performance_active=0x7f02002d;
        public static final int btn_performance_normal=0x7f02002e;
        public static final int btn_rutas=0x7f02002f;
        public static final int btn_rutas_active=0x7f020030;
        public static final int btn_rutas_normal=0x7f020031;
        public static final int btn_sincronizar=0x7f020032;
        public static final int btn_sincronizar_active=0x7f020033;
        public static final int btn_sincronizar_normal=0x7f020034;
        public static final int btn_star=0x7f020035;
        public static final int btn_target=0x7f020036;
        public static final int btn_tick_active=0x7f020037;
        public static final int btn_tick_normal=0x7f020038;
        public static final int btn_transmitir=0x7f020039;
        public static final int btn_transmitir_active=0x7f02003a;
        public static final int btn_transmitir_normal=0x7f02003b;
        public static final int clear=0x7f02003c;
        public static final int close=0x7f02003d;
        public static final int ficha=0x7f02003e;
        public static final int ficha_big=0x7f02003f;
        public static final int finish=0x7f020040;
        public static final int footerbg=0x7f020041;
        public static final int form=0x7f020042;
        public static final int forms=0x7f020043;
        public static final int headerbg=0x7f020044;
        public static final int ic_action_accept=0x7f020045;
        public static final int ic_action_cancel=0x7f020046;
        public static final int ic_action_discard=0x7f020047;
        public static final int ic_action_exhibitor=0x7f020048;
        public static final int ic_action_save=0x7f020049;
        public static final int ic_action_spreadsheet=0x7f02004a;
        public static final int ic_action_target=0x7f02004b;
        public static final int ic_launcher=0x7f02004c;
        public static final int ico_image=0x7f02004d;
        public static final int ico_info=0x7f02004e;
        public static final int ico_new=0x7f02004f;
        public static final int ico_performance=0x7f020050;
        public static final int ico_transmit=0x7f020051;
        public static final int icon=0x7f020052;
        public static final int icon_accept=0x7f020053;
        public static final int icon_error=0x7f020054;
        public static final int image_border=0x7f020055;
        public static final int info=0x7f020056;
        public static final int item=0x7f020057;
        public static final int key=0x7f020058;
        public static final int loading_bar=0x7f020059;
        public static final int login_header=0x7f02005a;
        public static final int logo=0x7f02005b;
        public static final int logo_alpha=0x7f02005c;
        public static final int map_marker=0x7f02005d;
        public static final int marco=0x7f02005e;
        public static final int market_cart=0x7f02005f;
        public static final int market_cart_big=0x7f020060;
        public static final int menu=0x7f020061;
        public static final int next=0x7f020062;
        public static final int next_pressed=0x7f020063;
        public static final int photo_camera=0x7f020064;
        public static final int photo_camera_active=0x7f020065;
        public static final int preview=0x7f020066;
        public static final int previous=0x7f020067;
        public static final int previous_pressed=0x7f020068;
        public static final int reminder=0x7f020069;
        public static final int save=0x7f02006a;
        public static final int selected_image_border=0x7f02006b;
        public static final int star=0x7f02006c;
        public static final int target=0x7f02006d;
        public static final int tmt=0x7f02006e;
        public static final int transmit=0x7f02006f;
    }
    public static final class id {
        public static final int bottomBar=0x7f080027;
        public static final int btnLogin=0x7f080007;
        public static final int btnReset=0x7f080006;
        public static final int btn_add_new=0x7f08000c;
        public static final int btn_clave=0x7f080024;
        public static final int btn_clear=0x7f080025;
        public static final int btn_logout=0x7f080026;
        public static final int btn_performance=0x7f080022;
        public static final int btn_rutas=0x7f080021;
        public static final int btn_sincronizar=0x7f080020;
        public static final int btn_transmitir=0x7f080023;
        public static final int category=0x7f080011;
        public static final int errorField=0x7f080016;
        public static final int errorText=0x7f080018;
        public static final int expire_at=0x7f080038;
        public static final int image=0x7f080013;
        public static final int imageView1=0x7f080014;
        public static final int imageView2=0x7f08001e;
        public static final int imageView3=0x7f080017;
        public static final int layoutForm=0x7f080001;
        public static final int lblDireccion=0x7f080035;
        public static final int lblLocalidad=0x7f080034;
        public static final int lblNombre=0x7f080033;
        public static final int lblTitle=0x7f080037;
        public static final int loadingField=0x7f08001b;
        public static final int loadingText=0x7f08001d;
        public static final int mainLL=0x7f080002;
        public static final int mainLayout=0x7f080036;
        public static final int menu_btn_checkout=0x7f08003f;
        public static final int menu_btn_clear=0x7f08003d;
        public static final int menu_btn_close=0x7f08003a;
        public static final int menu_btn_menu=0x7f080039;
        public static final int menu_btn_next=0x7f080040;
        public static final int menu_btn_prev=0x7f08003b;
        public static final int menu_btn_save=0x7f08003c;
        public static final int menu_btn_target=0x7f08003e;
        public static final int next=0x7f08000f;
        public static final int offset=0x7f080012;
        public static final int pdv=0x7f080010;
        public static final int previous=0x7f08000e;
        public static final int progressBar1=0x7f08001c;
        public static final int quantity=0x7f08000b;
        public static final int scrollServ=0x7f080000;
        public static final int spinner_brands=0x7f080009;
        public static final int spinner_new=0x7f080008;
        public static final int spinner_states=0x7f08000a;
        public static final int spnCluster=0x7f08002f;
        public static final int successField=0x7f080028;
        public static final int successText=0x7f080029;
        public static final int textView1=0x7f080015;
        public static final int title=0x7f08000d;
        public static final int top_header=0x7f08001f;
        public static final int txtChain=0x7f08002c;
        public static final int txtMerchLastVisit=0x7f080030;
        public static final int txtOpvLastVisit=0x7f080032;
        public static final int txtPassNew=0x7f080004;
        public static final int txtPassNew2=0x7f080005;
        public static final int txtPassOld=0x7f080003;
        public static final int txtPassword=0x7f08001a;
        public static final int txtPdvAddress=0x7f08002b;
        public static final int txtPdvManager=0x7f08002d;
        public static final int txtPdvName=0x7f08002a;
        public static final int txtPdvPhone=0x7f08002e;
        public static final int txtTlLastVisit=0x7f080031;
        public static final int txtUsername=0x7f080019;
    }
    public static final class layout {
        public static final int ayuda=0x7f030000;
        public static final int change_pass=0x7f030001;
        public static final int exhibitors=0x7f030002;
        public static final int image_preview=0x7f030003;
        public static final int login=0x7f030004;
        public static final int main=0x7f030005;
        public static final int menu=0x7f030006;
        public static final int pdv_data=0x7f030007;
        public static final int select=0x7f030008;
        public static final int select_params=0x7f030009;
        public static final int target=0x7f03000a;
    }
    public static final class menu {
        public static final int menu_default=0x7f070000;
        public static final int menu_form=0x7f070001;
        public static final int menu_pdv_data=0x7f070002;
    }
    public static final class string {
        public static final int app_alert=0x7f050000;
        public static final int app_clear=0x7f050001;
        public static final int app_exhibitors=0x7f050002;
        public static final int app_form=0x7f050003;
        public static final int app_gallery=0x7f050004;
        public static final int app_help=0x7f050005;
        public static final int app_menu=0x7f050006;
        public static final int app_name=0x7f050007;
        public static final int app_pass=0x7f050008;
        public static final int app_pdv=0x7f050009;
        public static final int app_pdv_data=0x7f05000a;
        public static final int app_performance=0x7f05000b;
        public static final int app_routes=0x7f05000c;
        public static final int app_select_cadena=0x7f05000d;
        public static final int app_select_category=0x7f05000e;
        public static final int app_select_form=0x7f05000f;
        public static final int app_select_pdv=0x7f050010;
        public static final int app_select_ruta=0x7f050011;
        public static final int app_target=0x7f050012;
        public static final int app_transmit=0x7f050013;
        public static final int app_transmit_images=0x7f050014;
        public static final int hello=0x7f050015;
        public static final int menu_delete=0x7f050016;
        public static final int menu_insert=0x7f050017;
        public static final int msg_alert_title=0x7f050018;
        public static final int msg_cancel_btn=0x7f050019;
        public static final int msg_chgpass_mandatory=0x7f05001a;
        public static final int msg_chgpass_notmatch=0x7f05001b;
        public static final int msg_chgpass_wrongoldpass=0x7f05001c;
        public static final int msg_conn_error=0x7f05001d;
        public static final int msg_connection_error=0x7f05001e;
        public static final int msg_dbclean_confirm=0x7f05001f;
        public static final int msg_dbclean_success=0x7f050020;
        public static final int msg_dbclean_title=0x7f050021;
        public static final int msg_login_error_aut=0x7f050022;
        public static final int msg_no_routes=0x7f050023;
        public static final int msg_number_error=0x7f050024;
        public static final int msg_ok_btn=0x7f050025;
        public static final int msg_photo_selection=0x7f050026;
        public static final int msg_save_success=0x7f050027;
        public static final int msg_selectcategory_title=0x7f050028;
        public static final int msg_selectform_title=0x7f050029;
        public static final int msg_selectroute_title=0x7f05002a;
        public static final int msg_session_timeout=0x7f05002b;
        public static final int msg_sync_alert=0x7f05002c;
        public static final int msg_sync_clusters_error=0x7f05002d;
        public static final int msg_sync_error=0x7f05002e;
        public static final int msg_sync_mandatory=0x7f05002f;
        public static final int msg_sync_pdv_targets_error=0x7f050030;
        public static final int msg_sync_pdvs_error=0x7f050031;
        public static final int msg_sync_routes_error=0x7f050032;
        public static final int msg_sync_success=0x7f050033;
        public static final int msg_sync_suppliers_error=0x7f050034;
        public static final int msg_sync_title=0x7f050035;
        public static final int msg_transmit_btn=0x7f050036;
        public static final int msg_transmit_confirm=0x7f050037;
        public static final int msg_transmit_error=0x7f050038;
        public static final int msg_transmit_success=0x7f050039;
        public static final int msg_transmit_title=0x7f05003a;
        public static final int msg_transmit_validate=0x7f05003b;
        public static final int msg_update=0x7f05003c;
        public static final int msg_update_btn=0x7f05003d;
        public static final int msg_update_has_to_transmit=0x7f05003e;
        public static final int msg_update_title=0x7f05003f;
        public static final int msg_uploadimgs_error=0x7f050040;
        public static final int no_todos=0x7f050041;
        public static final int select_brand=0x7f050042;
        public static final int select_exhibitor=0x7f050043;
        public static final int select_state=0x7f050044;
        public static final int title_activity_maps=0x7f050045;
        public static final int todo_description=0x7f050046;
        public static final int todo_edit_confirm=0x7f050047;
        public static final int todo_edit_description=0x7f050048;
        public static final int todo_edit_summary=0x7f050049;
        public static final int todo_summary=0x7f05004a;
        public static final int url_change_password=0x7f05004b;
        public static final int url_default=0x7f05004c;
        public static final int url_handle_upload=0x7f05004d;
        public static final int url_login=0x7f05004e;
        public static final int url_parse_json=0x7f05004f;
        public static final int url_sync_general=0x7f050050;
        public static final int url_sync_rutas=0x7f050051;
        public static final int version=0x7f050052;
    }
    public static final class style {
        public static final int AlertDialogCustom=0x7f060000;
    }
    public static final class styleable {
        /** Attributes that can be used with a ImageGallery.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #ImageGallery_android_galleryItemBackground obrato.zenda3.pyg.main:android_galleryItemBackground}</code></td><td></td></tr>
           </table>
           @see #ImageGallery_android_galleryItemBackground
         */
        public static final int[] ImageGallery = {
            0x0101004c
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#galleryItemBackground}
          attribute's value can be found in the {@link #ImageGallery} array.


          <p>Must be a reference to another resource, in the form "<code>@[+][<i>package</i>:]<i>type</i>/<i>name</i></code>"
or to a theme attribute in the form "<code>?[<i>package</i>:][<i>type</i>/]<i>name</i></code>".
          @attr name android:galleryItemBackground
        */
        public static final int ImageGallery_android_galleryItemBackground = 0;
    };
}
