/*
 * Builds a fixed-width, 60-column report of per-accumulator debit and credit counts and amounts,
 * followed by a cash summary and a signature block, from one input string. Inicializar splits the
 * CRLF-separated header fields and the block of 77-character detail records into static fields.
 * RepCuadreOperativo then prints a page header, a debit section and a credit section by passing
 * every record through FormatoRegistro twice. FormatoRegistro both formats a record and adds its
 * counts and amounts into static running totals, so the caller zeroes those totals before each
 * pass. All state is static, so each call overwrites what the previous call left.
 */
package com.torravio.uci.core.fit.uci;

import java.text.DecimalFormat;

public class Cuadre {

	/**
	 * Field widths of a detail record, in input order: debit count (4), debit amount (14),
	 * accumulator code (4), description (20), credit count (4), credit amount (14), 60 characters
	 * in all.
	 */
	public static int Long_NroOperacion 	= 4;	
	public static int Long_Monto		 	= 14;
	public static int Long_CodAcumulador 	= 4;	
	public static int Long_DescAcumulador 	= 20;
	/**
	 * Stride between detail records in pTrama; FormatoRegistro reads only the first 60 characters
	 * of each.
	 */
	public static int Long_registro_input  	= 77;	
	public static int Long_registro_output 	= 60;

	public static String Agencia;
	public static String UsuarioCaja;
	public static String NombreUsuario;
	public static String Fecha;
	public static String Moneda;
	public static int    NroPagina;	//Contador de PAGINA
	public static int 	 NroRegistro = 0;
	public static String TipoImpresion;
	public static String NombreBanco;	
	public static String NombreReporte;
	public static int    CodigoRetorno;
	/**
	 * Counts calls to RepCuadreOperativo for the life of the class; it is only logged.
	 */
	public static int    Long_NroVecesEjecutados=0;

	/**
	 * Fixed lines of exactly 60 characters, the report width; Movimiento20 fills the 20-character
	 * description column of a totals line.
	 */
	public static String Raya60  		= "------------------------------------------------------------";
	public static String Blanco60  		= "                                                            ";
	public static String TDebe60	= "DEBE                    ACUMULADORES                        ";
	public static String THaber60	= "HABER                   ACUMULADORES             NETO       ";
	public static String TResumen60	= "RESUMEN SITUACION CAJA                                      ";
	public static String TFirma60   = "   FIRMA DEL CAJERO    VERIFICADO POR    FIRMA SUPERVISOR   ";
	public static String Movimiento20 = "TOTAL MOVIMIENTO    ";


	/**
	 * Detail block cut by Inicializar: exactly NroRegistro records of 77 characters, back to back.
	 */
	public	static String pTrama;
						 
	/**
	 * Running debit totals, zeroed by RepCuadreOperativo and added to by each FormatoRegistro
	 * call.
	 */
	public static int    int_DebeTotalNroOperacion = 0;
	public static double f_DebeTotalMonto = 0;
	public static double f_DebeTotalMonto_aux = 0;
						 
	public static int    int_HaberTotalNroOperacion = 0;
	public static double f_HaberTotalMonto = 0;
	public static double f_HaberTotalMonto_aux = 0;
						 
	public static double f_NetoTotalMonto = 0;
	public static double f_NetoTotalMonto_aux = 0;
						 
	
	/**
	 * Cash figures from the header, already divided by 100, shown and summed in the cash summary
	 * section.
	 */
	public static double f_EfectivoRecibido = 0;
	public static double f_EntradaCaja = 0;

	public static double f_EfectivoEntregado = 0;
	public static double f_SalidaCaja = 0;	
					 
	/**
	 * A DecimalFormat built from a pattern uses the default locale's separators. formateadorM
	 * gives two decimals with grouping, so 1234.56 becomes 1,234.56. formateadorM1 adds a trailing
	 * blank for positives and a trailing minus for negatives, so -500 becomes 500.00-.
	 * formateadorE prints an integer with no sign either way.
	 */
	public static DecimalFormat formateadorM = new DecimalFormat("##,###,##0.00");
	public static DecimalFormat formateadorM1 = new DecimalFormat("##,###,##0.00 ;##,###,##0.00-");
	public static DecimalFormat formateadorE = new DecimalFormat("##0;##0");
	 	
	
	/**
	 * Runs the report on an empty string, which has no '@', so it prints the error block.
	 */
	public static void main (String args[] ) {
		String Cadena = "prueba entrada 01";
	
		Cadena = RepCuadreOperativo("");
		System.out.println(Cadena );
	} 
	
	
	/**
	 * Returns the whole report as one string and also echoes it to standard output. k counts
	 * printed lines to derive the page count; with N records it reaches 2N + 31, e.g. N = 10 gives
	 * 51. On a parse failure only a three-line error block is returned.
	 */
	public static String RepCuadreOperativo(String CadenaInput) {
			int inicio = 0;
			int fin = Long_registro_input;
			String Registro;
			int j;
			String s1;
			String s2;
			String s3;
			int k;
            
            StringBuffer BufTotal = new StringBuffer(0);  
            Long_NroVecesEjecutados++;
            
            System.out.println( "Long_NroVecesEjecutados : " + Long_NroVecesEjecutados + "**");
            System.out.println( "Tamaño de trama : " + CadenaInput.length() + "**");
			Inicializar(CadenaInput) ;
	
			// CodigoRetorno is 2 when no '@' exists and 1 when any later parse step threw.
			if (CodigoRetorno != 0){
				BufTotal.append(Raya60 + "\n");
				BufTotal.append("Error en la generación Cuadre Operativo\n");
				BufTotal.append(Raya60 + "\n");
                System.out.println(BufTotal) ;
				return BufTotal.toString();
			}
	
			BufTotal.append( PlantillaCabecera() );
			//Linea RAYA y TITULO ACUMULADORES
			BufTotal.append(CabeceraAcumulador(0));

			// Zeroed here because FormatoRegistro adds into these totals on every call and the
			// class keeps them between calls.
			int_DebeTotalNroOperacion = 0;
 			f_DebeTotalMonto = 0;
			int_HaberTotalNroOperacion = 0;
 			f_HaberTotalMonto = 0;
			f_NetoTotalMonto = 0;
			
			inicio = 0;
			fin = Long_registro_input;

			//Cuerpo primera parte de la generación de registros: DEBE

			k = 6;	//Numero de Cabecera
			// The first 60 characters of the 120-character pair from FormatoRegistro form the
			// debit line; the window moves by 77, so record j starts at (j-1)*77.
			for(j=1;j<=NroRegistro; j++){
				Registro = FormatoRegistro( pTrama.substring(inicio, fin) );
				BufTotal.append(Registro.substring(0, 60) + "\n");
				k++;
				inicio = inicio + Long_registro_input;
				fin = fin + Long_registro_input;
			}

			//Totales DEBE
			BufTotal.append(Raya60 + "\n");
			k++;
			s1 = formateadorE.format(int_DebeTotalNroOperacion);
			// Pads the count to at least three columns so PlantillaRegistro's spacing keeps the
			// 60-column layout; a four-digit count is left whole.
			s1 = toLZ(s1, Math.max(3, s1.length()));
			s2 = formateadorM.format(f_DebeTotalMonto);
			s2 = toLZ(s2, 13);
			// The debit totals line has no net column, so 14 blanks fill it.
			s3 = "              ";

			Registro = PlantillaRegistro( s1, s2, "    " , Movimiento20, s3);
			BufTotal.append(Registro + "\n");
			k++;
			// FIn Debe
	
			// Segunda Parte
			BufTotal.append(Blanco60 + "\n");
			k++;
			BufTotal.append(CabeceraAcumulador(1));
			k+=3;
			// Zeroed again because the credit pass calls FormatoRegistro on the same records,
			// which would otherwise double every total.
			int_DebeTotalNroOperacion = 0;
 			f_DebeTotalMonto = 0;
			int_HaberTotalNroOperacion = 0;
 			f_HaberTotalMonto = 0;
			f_NetoTotalMonto = 0;		
			inicio = 0;
			fin = Long_registro_input; 

			//Cuerpo segunda parte: HABER

			for(j=1;j<=NroRegistro; j++){
				Registro = FormatoRegistro( pTrama.substring(inicio, fin) );
				// Characters 60 to 119 hold the credit line, which carries the per-record net.
				BufTotal.append(Registro.substring(60, 120) + "\n");
				k++;
				inicio = inicio + Long_registro_input;
				fin = fin + Long_registro_input;
			}

			//Totales HABER
			BufTotal.append(Raya60 + "\n");
			k++;
			s1 = formateadorE.format(int_HaberTotalNroOperacion);
			s1 = toLZ(s1, Math.max(3, s1.length()));
			s2 = formateadorM.format(f_HaberTotalMonto);
			s2 = toLZ(s2, 13);
			// The credit pass rebuilt f_DebeTotalMonto, so this is total debit minus total credit;
			// e.g. 1,500.00 less 2,000.00 prints 500.00- padded to 14.
			s3 = formateadorM1.format(f_DebeTotalMonto - f_HaberTotalMonto);
			s3 = toLZ(s3, 14);

			Registro = PlantillaRegistro( s1, s2, "    " , Movimiento20, s3);
			BufTotal.append(Registro + "\n");
			k++;
			//FIN Haber

			//Tercera parte
			BufTotal.append(Blanco60 + "\n");
			k++;
			BufTotal.append(CabeceraAcumulador(2));
			k+=3;


			//Información pCUERPO acumuladores EFECTIVO
			for(j=1;j<=4; j++){
				Registro = ResumenRegistro(j);
				BufTotal.append(Registro.substring(0, 60) + "\n");
				k++;
			}

			BufTotal.append(Raya60 + "\n");
			k++;
			s1 = formateadorM.format(f_EfectivoRecibido + f_EntradaCaja);
			s1 = toLZ(s1, 13);
			s2 = formateadorM.format(f_EfectivoEntregado + f_SalidaCaja);
			s2 = toLZ(s2, 13);
			s3 = formateadorM1.format((f_EfectivoRecibido + f_EntradaCaja) - (f_EfectivoEntregado + f_SalidaCaja));
			s3 = toLZ(s3, 14);
			// Columns match the summary lines: a 17-character label, inflows in columns 17-29,
			// outflows in 31-43 and the net in 46-59.
			BufTotal.append("TOTAL            " + s1 + " "   + s2  + "  " + s3 + "\n");
			// FIN RESUMEN EFECTIVOS

			k++;
			BufTotal.append(Blanco60 + "\n");
			k++;
			BufTotal.append(CabeceraAcumulador(3));
			k+=6;
			// Rounds up over 73 lines a page: 80 lines give 80 / 73 = 1 with remainder 7, so 2
			// pages. This replaces the value the header already printed.
			NroPagina =  (k / 73); 
			if( k % 73 != 0){ 
				NroPagina++;
			}
			
			System.out.println(BufTotal) ;
			return BufTotal.toString();
	}

	/**
	 * Parses one 77-character record by the Long_ widths, adds its counts and amounts into the
	 * static totals, and returns two 60-character lines joined: the debit line without a net and
	 * the credit line with debit minus credit. A non-numeric count or amount throws
	 * NumberFormatException, which RepCuadreOperativo does not catch.
	 */
	public static String FormatoRegistro(String pRegistro){

			String s = pRegistro;
			String Reg_Debe;
			String Reg_Haber;

			int int_DebeNroOperacion = 0;
			double f_DebeMonto = 0;

			int int_HaberNroOperacion = 0;
			double f_HaberMonto = 0;

			double f_NetoMonto = 0;
			
			int inicio = 0;
			int fin = 0;

			String buf_DebeNroOperacion;
			String buf_DebeMonto;
			String buf_CodAcumulador;
			String buf_DescAcumulador;
			String buf_HaberNroOperacion;
			String buf_HaberMonto;
			String buf_NetoMonto;

			inicio = 0;
			fin = Long_NroOperacion;

			buf_DebeNroOperacion = s.substring(inicio, fin);
			int_DebeNroOperacion = Integer.parseInt(buf_DebeNroOperacion);

			inicio = inicio + Long_NroOperacion;
			fin 	= fin + Long_Monto;
			buf_DebeMonto = s.substring(inicio, fin);
			// Amounts carry two implied decimals: 00000000123456 gives 1234.56.
			f_DebeMonto = Double.parseDouble(buf_DebeMonto)/100.00D;

			inicio = inicio + Long_Monto;
			fin 	= fin + Long_CodAcumulador;
			// The code and description are copied unchanged into both lines.
			buf_CodAcumulador = s.substring(inicio, fin);


			inicio = inicio + Long_CodAcumulador;
			fin 	= fin + Long_DescAcumulador;
			buf_DescAcumulador = s.substring(inicio, fin);

			inicio = inicio + Long_DescAcumulador;
			fin 	= fin + Long_NroOperacion;
			buf_HaberNroOperacion = s.substring(inicio, fin);
			int_HaberNroOperacion = Integer.parseInt(buf_HaberNroOperacion);

			inicio = inicio + Long_NroOperacion;
			fin 	= fin + Long_Monto;
			buf_HaberMonto = s.substring(inicio, fin);
			f_HaberMonto = Double.parseDouble(buf_HaberMonto)/100.00D;

			f_NetoMonto = f_DebeMonto - f_HaberMonto;

			// Adding into the static totals is a side effect, so every caller must zero them
			// first.
			int_DebeTotalNroOperacion = int_DebeTotalNroOperacion + int_DebeNroOperacion;
 			f_DebeTotalMonto = f_DebeTotalMonto + f_DebeMonto;
	
			int_HaberTotalNroOperacion = int_HaberTotalNroOperacion + int_HaberNroOperacion;
 			f_HaberTotalMonto = f_HaberTotalMonto + f_HaberMonto;

			buf_DebeNroOperacion = formateadorE.format(int_DebeNroOperacion);
			buf_DebeNroOperacion = toLZ(buf_DebeNroOperacion, Math.max(3, buf_DebeNroOperacion.length()));
			buf_DebeMonto = formateadorM.format( f_DebeMonto);
			buf_DebeMonto = toLZ(buf_DebeMonto, 13);

			buf_HaberNroOperacion = formateadorE.format(int_HaberNroOperacion);
			buf_HaberNroOperacion = toLZ(buf_HaberNroOperacion, Math.max(3, buf_HaberNroOperacion.length()));
			buf_HaberMonto = formateadorM.format( f_HaberMonto);
			buf_HaberMonto = toLZ(buf_HaberMonto, 13);

			buf_NetoMonto = formateadorM1.format(f_NetoMonto);
			buf_NetoMonto = toLZ(buf_NetoMonto, 14);

	        // Both lines share the code and description; only the credit line gets the net column.
	        Reg_Debe = PlantillaRegistro( buf_DebeNroOperacion, buf_DebeMonto, buf_CodAcumulador , buf_DescAcumulador, "              ");
	        Reg_Haber = PlantillaRegistro( buf_HaberNroOperacion, buf_HaberMonto, buf_CodAcumulador , buf_DescAcumulador, buf_NetoMonto);


			return Reg_Debe + Reg_Haber;
	}

	/**
	 * Joins the five columns of a report line. A 3- or 4-character count, a 13-character amount, a
	 * 4-character code, a 20-character description and a 14-character last column give exactly 60
	 * characters.
	 */
	public static String PlantillaRegistro(String s1, String s2, String s3, String s4, String s5){
		// un numero de operaciones de 4 cifras ocupa el blanco que lo sigue
		return  s1 + (s1.length() > 3 ? "" : " ") + s2 + "  " + s3 + " " + s4 + "  " + s5 ;
	}

	/**
	 * Builds the three header lines and advances NroPagina, which Inicializar sets to 0, so the
	 * first header shows page 1 in two columns.
	 */
	public static String PlantillaCabecera(){
			String BufTmp;
			String s1;

			NroPagina++;

			s1 = formateadorE.format(NroPagina);
			s1 = toLZ(s1, 2);
			BufTmp = NombreBanco + "        " + NombreReporte + "           PAG.  " +  s1 + "\n"; 
			BufTmp = BufTmp + toRZ(Agencia, 40)  + " " + Fecha + "\n";  
			BufTmp = BufTmp + toRZ(NombreUsuario, 40) + " " + toRZ(Moneda, 19) + "\n";       
			return BufTmp;		 
	}

	/**
	 * Title blocks by section: 0 is debit, 1 is credit and 2 is cash summary, each a rule, a title
	 * and a rule. 3 is four blank lines, a rule and the signature titles. Any other value gives
	 * one rule line. RepCuadreOperativo adds 3 or 6 to k to match.
	 */
	public static String CabeceraAcumulador( int IndicadorAcumulador){		
			switch (IndicadorAcumulador) {
				case 0:	 // DEBE
					return Raya60 + "\n" + TDebe60 + "\n" + Raya60 + "\n";
				case 1:  // HABER
					return Raya60 + "\n" + THaber60 + "\n" + Raya60 + "\n";
				case 2:	 // RESUMEN EFECTIVO
					return Raya60 + "\n" + TResumen60 + "\n" + Raya60 + "\n";
				case 3:	//FIRMAS
        			return Blanco60 + "\n" + Blanco60 + "\n" + Blanco60 + "\n" + Blanco60 + "\n" + Raya60 + "\n" + TFirma60 + "\n";				   
			}
		return Raya60 + "\n"; 
	}

	//Efectivo Recibido en 1
	//Entrada Caja en 2
	//Salida Caja en 3
	//Efectivo Entregado en 4

	public static String ResumenRegistro(int IndicadorAcumulador){
			// Cases 1 and 2 place the amount at columns 17-29, and cases 3 and 4 at columns 31-43,
			// matching the TOTAL line; each result is 60 characters plus a newline.
			String s1;

			switch (IndicadorAcumulador) {
				case 1:	 // EFECTIVO RECIBIDO  2,000,000.00                                           
					s1 = formateadorM.format(f_EfectivoRecibido);
					s1 = toLZ(s1, 13);
					return  "EFECT. RECIBIDO  " + s1 + "                              " + "\n";

				case 2:  //ENTRADAS CAJA      10,000.00                                       
					s1 = formateadorM.format(f_EntradaCaja);
					s1 = toLZ(s1, 13);
					return  "ENTRADAS CAJA    " + s1 + "                              " + "\n";

				case 3:	 //SALIDAS  CAJA                  
					s1 = formateadorM.format(f_SalidaCaja);
					s1 = toLZ(s1, 13);
					return  "SALIDAS  CAJA                  " +  s1  + "                " + "\n";

				case 4:  // EFECT. ENTREGADO               
					s1 = formateadorM.format(f_EfectivoEntregado);
					s1 = toLZ(s1, 13);
					return  "EFECT. ENTREGADO               " + s1 + "                " + "\n";
			}
		return Raya60 + "\n"; 
	}	
	/**
	 * Right-aligns s in len columns; a longer s keeps only its first len characters. len minus
	 * s.length() must not exceed 60, since the padding is cut from a 60-blank string.
	 */
	public static String toLZ(String s, int len) {    // left pad with blanks
			if( s.length() > len) return s.substring(0,len);    
			else if( s.length() < len) return "                                                            ".substring(0,len - s.length()) + s;
			else return s;
	}
	
	/**
	 * Left-aligns s in len columns with the same truncation and 60-blank limit as toLZ.
	 */
	public static String toRZ(String s, int len) {    // right pad with blanks
			if( s.length() > len) return s.substring(0,len);   
			else if( s.length() < len) return s + "                                                            ".substring(0,len - s.length());
			else return s;
	}


	/*inicializa todos los parametros de entrada
	*/

	public static void Inicializar(String CadenaInput){
			// i and j bracket each field: j is the next CRLF and the following field starts at j +
			// 2.
			int i= -1;
			int j= -1;
			String s1;
			String Variable = "Inicio"; 
	
			// Reset first so a successful parse reports 0 even after an earlier failure.
			CodigoRetorno = 0;
			NroPagina = 0;

			try {
				Variable = "Tipo Impresion";
				i = CadenaInput.indexOf( "@", 0);
				if(i == -1) {
					CodigoRetorno = 2;
                	System.out.println("Método Inicializar\rVariable = " + Variable + ", no existe @");
					return;  // @, no existe 
				}
			  	// The print type is the one character after the first '@'.
			  	TipoImpresion  = CadenaInput.substring( i + 1, i + 2);
				System.out.println("TipoImpresion **" + TipoImpresion + "**");
	
			  	Variable = "Nombre Banco";
			  	// The bank name starts at a fixed literal and runs to the next CRLF; if the
			  	// literal is absent, i is -1, substring throws, and the catch turns this into code
			  	// 1.
			  	i = CadenaInput.indexOf( "BANCO DE COMERCIO", 0);
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	NombreBanco = CadenaInput.substring(i, j);
			  	System.out.println("NombreBanco **" + NombreBanco + "**"); 

			  	Variable = "Reporte";
			  	// Each later field is one CRLF-terminated line in fixed order; a missing CRLF
			  	// makes j -1 and the substring throws.
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	NombreReporte = CadenaInput.substring(i, j);
			  	System.out.println("NombreReporte **" + NombreReporte + "**");
	
			  	Variable = "Fecha";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
			  	// Takes the first eight characters as two, two and four characters joined by
			  	// slashes; a shorter line throws.
			  	Fecha = s1.substring( 0, 2) + "/" + s1.substring( 2, 4) + "/" + s1.substring( 4, 8);
			  	System.out.println("Fecha **" + Fecha + "**");
	
			  	Variable = "Hora";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
			  	// Appends the time from characters 2-7 as hh:mm:ss; the first two characters of
			  	// the line are skipped.
			  	Fecha = Fecha + " " + s1.substring(2, 4) + ":" +  s1.substring(4, 6)  + ":" + s1.substring(6, 8);
			  	System.out.println("Fecha **" + Fecha + "**");
	
			  	Variable = "Agencia";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	Agencia = CadenaInput.substring(i, j);
			  	System.out.println("Agencia **" + Agencia + "**");
				
			  	Variable = "Cajero";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	NombreUsuario = CadenaInput.substring(i, j);
			  	System.out.println("NombreUsuario **" + NombreUsuario + "**");
				
			  	Variable = "Moneda";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	Moneda = CadenaInput.substring(i, j);
			  	System.out.println("Moneda **" + Moneda + "**");
				
			  	Variable = "Efectivo Recibido";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				// Header amounts also carry two implied decimals.
				f_EfectivoRecibido = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_EfectivoRecibido **" + f_EfectivoRecibido + "**");
	
			  	Variable = "Entrada de caja";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				f_EntradaCaja = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_EntradaCaja **" + f_EntradaCaja + "**");
	
			  	Variable = "Salida de caja";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				f_SalidaCaja = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_SalidaCaja **" + f_SalidaCaja + "**");
	
			  	Variable = "Efectivo entregado";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				f_EfectivoEntregado = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_EfectivoEntregado **" + f_EfectivoEntregado + "**");
	
			  	Variable = "Total Debe";
				i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				f_DebeTotalMonto_aux = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_DebeTotalMonto_aux **" + f_DebeTotalMonto_aux + "**");
	
			  	Variable = "Total Haber";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				f_HaberTotalMonto_aux = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_HaberTotalMonto_aux **" + f_HaberTotalMonto_aux + "**");

			  	Variable = "Total Neto";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				f_NetoTotalMonto_aux = Double.parseDouble(s1)/100.0D;
			  	System.out.println("f_NetoTotalMonto_aux **" + f_NetoTotalMonto_aux + "**");

			  	Variable = "Signo Neto";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
			  	System.out.println("Signo Neto **" + s1 + "**");

			  	Variable = "Nro de acumuladores";
			  	i = j + 2;
			  	j = CadenaInput.indexOf( "\r\n", i);
			  	s1 = CadenaInput.substring(i, j);
				// The record count decides how much of the remaining input is taken as detail.
				NroRegistro = Integer.parseInt(s1);
			  	System.out.println("NroRegistro **" + NroRegistro + "**");

			  	Variable = "Detalle de acumuladores";
			  	i = j + 2;

				System.out.println(" CadenaInput.length() = **" + CadenaInput.length() + "**");

				System.out.println(" i = **" + i + "**");

				System.out.println(" i + NroRegistro*77 = **" + (i + NroRegistro*77) + "**");
				System.out.println(" NroRegistro = **" + NroRegistro + "**");				

			  	// Takes exactly NroRegistro * 77 characters right after the count line; shorter
			  	// input throws and gives code 1, and zero records leave pTrama empty.
			  	s1 = CadenaInput.substring(i,(i + (NroRegistro * 77 ) ));
                pTrama = s1;
                System.out.println("pTrama XX**\r\n" +pTrama + "\r\n" + "**");

			}catch (Exception e){
				// Any exception after the '@' check sets code 1; Variable names the field being
				// read when it happened, and fields already read keep their new values.
				CodigoRetorno = 1;
                System.err.println("Método Inicializar\rVariable = " + Variable);
                System.err.println( "Mensaje Error: " + e.getMessage());
			}
	}	
}
