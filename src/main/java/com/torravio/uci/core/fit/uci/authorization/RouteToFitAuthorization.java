package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Cuando se solicita un servicio por el canal UCI para que se procese por TTS se recomienda
 * utilizar esta clase, debemos enviar en el xml
 * <ul>
 * 	<lh>En TOTAL debe venir en el XML (en el Detail)
 * 		<li>TRANSACTION = UCI</li>
 * 		<li>SUBSYSTEM = UCI</li>
 * 		<li>VERSION = 2</li>
 * 		<li>USERTRANSACTION = Usuario que desea realizar la transacción</li>
 * 		<li>User = Usuario que desea realizar la transacción tambien va en es un campo global</li>
 * 		<li>SUBSISTEMA = Subsistema de la transacción a enviar</li>
 * 		<li>CTRANSACCION = Transacción a enviar</li>
 * 		<li>VERSIONTRANSACCION = Versión de la transacción a enviar</li>
 * 		<li>CTIPODOCUMENTO = MensajeUCI</li>
 * 		<li>MENSAJEUCI = xml con el detail completo que se debe realizar en TTS</li>
 * 	</lh>
 * </ul>
 * Ejemplo de como debe quedar el XML:
*
* <pre>
*
* &lt;detail type='torravio.uci.RouteToFitAuthorization'&gt;
*	&lt;main subsystem='UCI' transaction='UCI' type='E' version='2'&gt;
*		 &lt;field name='USERTRANSACTION' type='String[20]' value='USERSUPR'/&gt;
*		 &lt;field name='SUBSISTEMA' value='AH'/&gt;
*		 &lt;field name='CTRANSACCION' value='200'/&gt;
*		 &lt;field name='VERSIONTRANSACCION' value='0' /&gt;
*		 &lt;field name='CTIPODOCUMENTO' value='MensajeUCI'/&gt;
*		 &lt;field name='MENSAJEUCI'  value=&lt;Detail&gt;&lt;Main subsystem='AH' transaction='200' version='0' type='E'&gt;&lt;account value='2980880'/&gt;&lt;/Main&gt;&lt;/Detail&gt;/&gt;
*	&lt;/main&gt;
* &lt;/detail&gt;
*
* </pre>
 */
@Deprecated
public class RouteToFitAuthorization extends DetailProcess {

	@Override
    public boolean process() {
		throw new RuntimeException("Clase RouteToFitAuthorization deprecada");
	}
}
