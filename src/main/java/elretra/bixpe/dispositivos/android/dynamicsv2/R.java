package elretra.bixpe.dispositivos.android.dynamicsv2;

public final class R {

    public static final class color {
        public static final int LigthGray = 2131034112;
        public static final int Transparent = 2131034113;
        public static final int below_header_bg = 2131034147;
        public static final int bg_color = 2131034148;
        public static final int bixpe_bg_color = 2131034149;
        public static final int bixpe_content_txt_color = 2131034150;
        public static final int bixpe_font_color = 2131034151;
        public static final int bixpe_orange = 2131034152;
        public static final int bixpe_orange_fondo1 = 2131034153;
        public static final int black = 2131034154;
        public static final int boton_pressed_borde = 2131034155;
        public static final int boton_pressed_color1 = 2131034156;
        public static final int boton_pressed_color2 = 2131034157;
        public static final int btn_bg_color = 2131034164;
        public static final int btn_txt_color = 2131034165;
        public static final int button_bg_color = 2131034166;
        public static final int button_bg_color30 = 2131034167;
        public static final int colorAccent = 2131034170;
        public static final int colorBarraBotones = 2131034171;
        public static final int colorPendientes = 2131034172;
        public static final int colorPrimary = 2131034173;
        public static final int colorPrimaryDark = 2131034174;
        public static final int color_principal = 2131034175;
        public static final int drop_shadow = 2131034191;
        public static final int email_font_color = 2131034192;
        public static final int fondo = 2131034195;
        public static final int gray = 2131034198;
        public static final int green_color = 2131034199;
        public static final int hint_color = 2131034202;
        public static final int letra_btn_menu_principal = 2131034203;
        public static final int orange64 = 2131034218;
        public static final int red_color = 2131034227;
        public static final int tab_heading_bg_color = 2131034240;
        public static final int text_color = 2131034241;
        public static final int text_color_gris_esc = 2131034242;
        public static final int transparent = 2131034245;
        public static final int white = 2131034246;
        public static final int white70 = 2131034247;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn = 2131165263;
        public static final int btn_opciones_mapa = 2131165268;
        public static final int btn_opciones_mapasatelite = 2131165269;
        public static final int btnagnadir = 2131165274;
        public static final int btnbarra = 2131165275;
        public static final int btnborrar = 2131165276;
        public static final int btnborrarfoto = 2131165277;
        public static final int btncamara = 2131165278;
        public static final int btncolores = 2131165279;
        public static final int btnenviar = 2131165280;
        public static final int btnfirmar = 2131165281;
        public static final int btngps = 2131165282;
        public static final int btngps_green = 2131165283;
        public static final int btngps_grey = 2131165284;
        public static final int btngps_red = 2131165285;
        public static final int btngps_yellow = 2131165286;
        public static final int btngrabar = 2131165287;
        public static final int btnlimpiar = 2131165288;
        public static final int btnlimpiarfondo = 2131165289;
        public static final int btnlimpiartrazo = 2131165290;
        public static final int btnok = 2131165291;
        public static final int btnrecargar = 2131165292;
        public static final int btnreintentar = 2131165293;
        public static final int btnsavedisk = 2131165294;
        public static final int btnvolver = 2131165295;
        public static final int configuracion = 2131165315;
        public static final int ic_action_save = 2131165318;
        public static final int ic_barcode = 2131165319;
        public static final int ic_check_black_24dp = 2131165320;
        public static final int ic_gallery = 2131165321;
        public static final int ic_galleryblack = 2131165322;
        public static final int ic_launch = 2131165323;
        public static final int ic_sign_info = 2131165324;
        public static final int icon = 2131165325;
        public static final int icono_caja = 2131165326;
        public static final int icono_cajas = 2131165327;
        public static final int icono_calendario = 2131165328;
        public static final int icono_camionreloj = 2131165329;
        public static final int icono_cliente = 2131165330;
        public static final int icono_documento = 2131165331;
        public static final int icono_libreta = 2131165332;
        public static final int icono_maletin = 2131165333;
        public static final int icono_negocio = 2131165334;
        public static final int icono_sobre = 2131165335;
        public static final int icono_tareas = 2131165336;
        public static final int logobixpesimple = 2131165337;
        public static final int notif_icon = 2131165338;
        public static final int plantillas = 2131165351;
        public static final int rounded_button_background = 2131165352;
        public static final int rounded_button_background_black = 2131165353;
        public static final int rounded_corners_lightgray = 2131165354;
        public static final int salir = 2131165355;
        public static final int separador = 2131165356;
        public static final int separador2 = 2131165357;
        public static final int spinner_item = 2131165358;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099729;
        public static final int activity_vertical_margin = 2131099730;
        public static final int fab_margin = 2131099740;
        public static final int nav_header_height = 2131099748;
        public static final int nav_header_vertical_spacing = 2131099749;
        public static final int text_size_1 = 2131099765;
        public static final int text_size_10 = 2131099766;
        public static final int text_size_100 = 2131099767;
        public static final int text_size_11 = 2131099768;
        public static final int text_size_12 = 2131099769;
        public static final int text_size_13 = 2131099770;
        public static final int text_size_14 = 2131099771;
        public static final int text_size_15 = 2131099772;
        public static final int text_size_16 = 2131099773;
        public static final int text_size_18 = 2131099774;
        public static final int text_size_2 = 2131099775;
        public static final int text_size_20 = 2131099776;
        public static final int text_size_25 = 2131099777;
        public static final int text_size_3 = 2131099778;
        public static final int text_size_30 = 2131099779;
        public static final int text_size_4 = 2131099780;
        public static final int text_size_40 = 2131099781;
        public static final int text_size_5 = 2131099782;
        public static final int text_size_50 = 2131099783;
        public static final int text_size_60 = 2131099784;
        public static final int text_size_8 = 2131099785;
        public static final int text_size_80 = 2131099786;
        public static final int text_size_90 = 2131099787;

        private dimen() {
        }
    }

    public static final class id {
        public static final int LL_Botones_Condiciones = 2131230723;
        public static final int LabelFormulariosEnviados = 2131230724;
        public static final int LabelImagenesEnviadas = 2131230725;
        public static final int LabelImagenesPendientes = 2131230726;
        public static final int LabelNombreDispositivo = 2131230727;
        public static final int LayoutBase = 2131230728;
        public static final int LayoutBotonesListadoPlantillas = 2131230729;
        public static final int LayoutEstado = 2131230730;
        public static final int LayoutEstadoLocalizacion = 2131230731;
        public static final int LayoutPlantillasDisponibles = 2131230732;
        public static final int LayoutTextoDescripcion = 2131230733;
        public static final int LayoutTextoDescripcionRegistro = 2131230734;
        public static final int PermisosBaseActivity = 2131230737;
        public static final int PermisoslinkPrivacyPolicy = 2131230738;
        public static final int RegistroPasswordActivity = 2131230739;
        public static final int RegistroPasswordEditNombre = 2131230740;
        public static final int RegistroPasswordEditPassword = 2131230741;
        public static final int RegistroPasswordEditTelefono = 2131230742;
        public static final int accept_conditions_bt = 2131230749;
        public static final int bCamara = 2131230822;
        public static final int bCambioColor = 2131230823;
        public static final int bCancelarFirma = 2131230824;
        public static final int bCondiciones = 2131230825;
        public static final int bGrabarFirma = 2131230826;
        public static final int bIrAjustes = 2131230827;
        public static final int bLimpiarFirma = 2131230828;
        public static final int bLimpiarFoto = 2131230829;
        public static final int bMapSat = 2131230830;
        public static final int bPermisosCancel = 2131230831;
        public static final int bPermisosIrAjustes = 2131230832;
        public static final int bReset = 2131230833;
        public static final int bSavePos = 2131230834;
        public static final int btnBorrarSubFormulario = 2131230846;
        public static final int btnMenuPrincipalEstado = 2131230847;
        public static final int btnMenuPrincipalPlantillas = 2131230848;
        public static final int btnMenuPrincipalRecargarPlantillas = 2131230849;
        public static final int btnRegistroPasswordRegistrar = 2131230850;
        public static final int btnReintentarErroneas = 2131230851;
        public static final int btnReintentarRegistro = 2131230852;
        public static final int btnSalir = 2131230853;
        public static final int btnTransmitirPendiente = 2131230854;
        public static final int btnagnadir = 2131230855;
        public static final int checkContinuoWifi = 2131230865;
        public static final int festado_numfotosnotransmitidas = 2131230910;
        public static final int festado_numfotospendientes = 2131230911;
        public static final int festado_textEstadoGPS = 2131230912;
        public static final int festado_textEstadoNetwork = 2131230913;
        public static final int festado_textEstadoPosicion = 2131230914;
        public static final int festado_textFechaUltimaPosicion = 2131230915;
        public static final int festado_textFechaUltimoEnvio = 2131230916;
        public static final int festado_ultimaDescarga = 2131230917;
        public static final int fformulario_btnGrabar = 2131230918;
        public static final int fformulario_btncamara = 2131230919;
        public static final int fformulario_btnenviar = 2131230920;
        public static final int fformulario_btnfirmar = 2131230921;
        public static final int fformulario_btngallery = 2131230922;
        public static final int fformulario_btngps = 2131230923;
        public static final int fformulario_btngps_amarillo = 2131230924;
        public static final int fformulario_btngps_rojo = 2131230925;
        public static final int fformulario_btngps_verde = 2131230926;
        public static final int grid_fformulario = 2131230934;
        public static final int guideline = 2131230938;
        public static final int guideline2 = 2131230939;
        public static final int guideline3 = 2131230940;
        public static final int icon = 2131230946;
        public static final int imageView = 2131230953;
        public static final int linearLayout = 2131230968;
        public static final int linearLayout4 = 2131230969;
        public static final int linkCondicionesDisp = 2131230970;
        public static final int linkPrivacyPolicy = 2131230971;
        public static final int listview_plantillas = 2131230974;
        public static final int listview_seleccionregistro = 2131230975;
        public static final int logged_in_img_emp_device = 2131230976;
        public static final int map = 2131230977;
        public static final int not_accept_conditions_bt = 2131230991;
        public static final int root_view = 2131231017;
        public static final int tableLayout = 2131231066;
        public static final int tableRow1 = 2131231067;
        public static final int tableRow2 = 2131231068;
        public static final int textAreaScroller = 2131231085;
        public static final int textDetalleError = 2131231086;
        public static final int textView = 2131231089;
        public static final int textView2 = 2131231090;
        public static final int textView3 = 2131231091;
        public static final int textView4 = 2131231092;
        public static final int textView5 = 2131231093;
        public static final int textView6 = 2131231094;
        public static final int textView7 = 2131231095;
        public static final int textView8 = 2131231096;
        public static final int tvCondiciones = 2131231107;
        public static final int tvMapaTextoUso = 2131231108;
        public static final int tvPermissionTxt2 = 2131231109;
        public static final int tvPermissionTxt3 = 2131231110;
        public static final int tvPermissionTxt4 = 2131231111;
        public static final int tvPermissionTxt5 = 2131231112;
        public static final int txtview_Columna1 = 2131231113;
        public static final int txtview_Columna2 = 2131231114;
        public static final int txtview_Columna3 = 2131231115;
        public static final int txtview_explicacion = 2131231116;
        public static final int txtview_nombre = 2131231117;
        public static final int txtview_registro = 2131231118;
        public static final int viewFirma = 2131231124;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_terms_of_use = 2131427356;
        public static final int errorregistro = 2131427358;
        public static final int festado = 2131427359;
        public static final int fformulario = 2131427360;
        public static final int flecturanfc = 2131427361;
        public static final int flistadoplantillas = 2131427362;
        public static final int flistadoplantillasrow = 2131427363;
        public static final int flistadosubformularios = 2131427364;
        public static final int flistadosubformulariosrow = 2131427365;
        public static final int fmapaposicion = 2131427366;
        public static final int fpantallaprincipal = 2131427367;
        public static final int fpermisos_localizacion = 2131427368;
        public static final int fseleccionregistrovinculado = 2131427369;
        public static final int fseleccionregistrovinculadorow = 2131427370;
        public static final int registropassword = 2131427377;
        public static final int signaturelayout = 2131427381;
        public static final int spinner_item_res = 2131427382;

        private layout() {
        }
    }

    public static final class string {
        public static final int Aceptar = 2131492864;
        public static final int Advertencia = 2131492865;
        public static final int Agnadir = 2131492866;
        public static final int AppNecesitaLocalizacionTexto = 2131492867;
        public static final int AppNecesitaLocalizacionTexto30 = 2131492868;
        public static final int AppNecesitaLocalizacionTitulo = 2131492869;
        public static final int Borrar = 2131492870;
        public static final int CP = 2131492871;
        public static final int Calle = 2131492872;
        public static final int CamposObligatorios = 2131492873;
        public static final int Cancelar = 2131492874;
        public static final int CondicionesPrivacidadError = 2131492875;
        public static final int Configuracion = 2131492876;
        public static final int Configurar = 2131492877;
        public static final int Confirmacion = 2131492878;
        public static final int Continuar = 2131492879;
        public static final int DebeAceptarLasCondiciones = 2131492880;
        public static final int DescargandoPlantillas = 2131492881;
        public static final int Descartar = 2131492882;
        public static final int DescripcionFoto = 2131492883;
        public static final int EnviandoInformacion = 2131492884;
        public static final int Enviar = 2131492885;
        public static final int EnviarContinuoWifi = 2131492886;
        public static final int Estado = 2131492887;
        public static final int EstadoAdquisicionPosicionGPS = 2131492888;
        public static final int EstoyDescargandoPlantillas = 2131492889;
        public static final int ExplicacionAdmin = 2131492890;
        public static final int FechaUltimaDescargaPlantillas = 2131492891;
        public static final int FechaUltimaPos = 2131492892;
        public static final int FechaUltimoEnvio = 2131492893;
        public static final int Firma = 2131492894;
        public static final int FormularioGrabado = 2131492895;
        public static final int FormulariosEnviados = 2131492896;
        public static final int Foto = 2131492897;
        public static final int FuncionalidadLimitadaTexto = 2131492898;
        public static final int FuncionalidadLimitadaTexto30 = 2131492899;
        public static final int FuncionalidadLimitadaTitulo = 2131492900;
        public static final int GPSDesactivado = 2131492901;
        public static final int GPSNo = 2131492902;
        public static final int GPSSi = 2131492903;
        public static final int Grabar = 2131492904;
        public static final int Guardar = 2131492905;
        public static final int Hancambiado = 2131492906;
        public static final int ImagenesEnviadas = 2131492907;
        public static final int ImagenesPendientes = 2131492908;
        public static final int InstruccionesMapa = 2131492909;
        public static final int IntroduzcaDatosRegistro = 2131492910;
        public static final int IrAajustes = 2131492911;
        public static final int Limpiar = 2131492912;
        public static final int LimpiarFormulario = 2131492913;
        public static final int LineaAgnadida = 2131492914;
        public static final int ListadoPlantillas = 2131492915;
        public static final int ListadoPlantillasDisponibles = 2131492916;
        public static final int ListadoSubplantillas = 2131492917;
        public static final int MapSat = 2131492918;
        public static final int MensajeSalir = 2131492919;
        public static final int MensajeSalirFFormulario = 2131492920;
        public static final int MensajeSalirFTabla = 2131492921;
        public static final int ModoAdminActivar = 2131492922;
        public static final int NFC = 2131492923;
        public static final int NFCAcerqueTelefono = 2131492924;
        public static final int NFCNoHabilitado = 2131492925;
        public static final int NFCNoSoportado = 2131492926;
        public static final int NetworkDesactivado = 2131492927;
        public static final int NetworkNo = 2131492928;
        public static final int NetworkSi = 2131492929;
        public static final int No = 2131492930;
        public static final int NoConfiguracionRegistro = 2131492931;
        public static final int NoConfiguracionRegistroPassword = 2131492932;
        public static final int NoGracias = 2131492933;
        public static final int NoHayConexionAutenticacionRegistro = 2131492934;
        public static final int NoHayConexionInternet = 2131492935;
        public static final int NoHayConexionRegistro = 2131492936;
        public static final int NoHayPlantillas = 2131492937;
        public static final int NoHayPosicion = 2131492938;
        public static final int NoHayRegistros = 2131492939;
        public static final int NoRegistro = 2131492940;
        public static final int NoSeHaObtenenidoPosicion = 2131492941;
        public static final int NoSeHaObtenerLaDireccion = 2131492942;
        public static final int NumFotosNoTransmitidas = 2131492943;
        public static final int NumFotosPendientes = 2131492944;
        public static final int ObtenerCoordenadas = 2131492945;
        public static final int ObtenerDireccion = 2131492946;
        public static final int ObtenerFecha = 2131492947;
        public static final int ObtenerHora = 2131492948;
        public static final int ObteniendoDireccion = 2131492949;
        public static final int ObteniendoPosicion = 2131492950;
        public static final int Pais = 2131492951;
        public static final int PermisosTexto1 = 2131492952;
        public static final int PermisosTexto1a = 2131492953;
        public static final int PermisosTexto1b = 2131492954;
        public static final int PermisosTexto2 = 2131492955;
        public static final int PermisosTexto3 = 2131492956;
        public static final int PermisosTexto4 = 2131492957;
        public static final int PermisosTexto5 = 2131492958;
        public static final int PermitirAcceso = 2131492959;
        public static final int Plantillas = 2131492960;
        public static final int PlantillasNoCargadas = 2131492961;
        public static final int Poblacion = 2131492962;
        public static final int PoliticaPrivacidad = 2131492963;
        public static final int PosicionNo = 2131492964;
        public static final int PosicionObtenida = 2131492965;
        public static final int PosicionSi = 2131492966;
        public static final int Provincia = 2131492967;
        public static final int Recargar = 2131492968;
        public static final int RegistradoNo = 2131492969;
        public static final int RegistradoSi = 2131492970;
        public static final int RegistroErrorNoDefinido = 2131492971;
        public static final int RegistroNoRealizado = 2131492972;
        public static final int RegistroNombre = 2131492973;
        public static final int RegistroPassword = 2131492974;
        public static final int RegistroPasswordIntroduzcaNombre = 2131492975;
        public static final int RegistroPasswordIntroduzcaPassword = 2131492976;
        public static final int RegistroPasswordRegistrar = 2131492977;
        public static final int RegistroRealizado = 2131492978;
        public static final int RegistroTelefono = 2131492979;
        public static final int ReintentarErroneas = 2131492980;
        public static final int ReintentarRegistro = 2131492981;
        public static final int Rellenar = 2131492982;
        public static final int ReordenarPorProximidad = 2131492983;
        public static final int Reset = 2131492984;
        public static final int Salir = 2131492985;
        public static final int SavePosition = 2131492986;
        public static final int SeleccioneUno = 2131492987;
        public static final int ServicioDescripcion = 2131492988;
        public static final int Si = 2131492989;
        public static final int SinElementos = 2131492990;
        public static final int SinTareas = 2131492991;
        public static final int SubFormularioBorrado = 2131492992;
        public static final int Terminar = 2131492993;
        public static final int TextoConfirmacionEnviarPendiente = 2131492994;
        public static final int TextoConfirmacionReintentoErroneas = 2131492995;
        public static final int TextoConfirmarBorrarSubformulario = 2131492996;
        public static final int TransmitirPendiente = 2131492997;
        public static final int Trazos = 2131492998;
        public static final int app_name = 2131493027;
        public static final int condiciones = 2131493046;
        public static final int continuar = 2131493047;
        public static final int file_provider_authority = 2131493048;
        public static final int i_do_not_accept_the_conditions = 2131493049;
        public static final int if_i_accept_the_conditions = 2131493050;
        public static final int leer = 2131493051;
        public static final int location_updated = 2131493052;
        public static final int logo = 2131493053;
        public static final int permisosdelaapp = 2131493054;
        public static final int volver = 2131493057;

        private string() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131558405;
        public static final int Dynamics_Material_Dark = 2131558562;

        private style() {
        }
    }

    public static final class xml {
        public static final int file_provider_path = 2131689472;
        public static final int modo_admin = 2131689473;

        private xml() {
        }
    }

    private R() {
    }
}
