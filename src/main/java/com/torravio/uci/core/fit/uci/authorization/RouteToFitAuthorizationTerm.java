package com.torravio.uci.core.fit.uci.authorization;

import com.torravio.uci.core.fit.uci.DetailProcess;

/**
 * Esta clase se utiliza cuando se desea realizar el abono anticipado o adelanto de nómina por el UCI,
 * debemos enviar en el xml
 * <ul>
 * 	<lh>En TOTAL debe venir en el XML (en el Detail)
 * 		<li>TRANSACTION = UCI</li>
 * 		<li>SUBSYSTEM = UCI</li>
 * 		<li>VERSION = 3</li>
 * 		<li>USERTRANSACTION = Usuario que desea realizar la transacción tambien va en es un campo global</li>
 * 		<li>SUBSISTEMA = Subsistema de la transacción a enviar</li>
 *      <li>CTRANSACCION = Transacción a enviar</li>
 *      <li>VERSIONTRANSACCION = Versión de la transacción a enviar</li>
 * 		<li>CTIPODOCUMENTO = CI o RUC</li>
 * 		<li>CUENTA = Cuenta a utilizar</li>
 * 		<li>MONTO = Monto a utilizar</li>
 * 	</lh>
 * </ul>
 * Ejemplo de como debe quedar el XML:
 *
 * <pre>
 *
 * &lt;detail type='torravio.uci.RouteToFitAuthorizationTerm'&gt;
 *	&lt;main subsystem='UCI' transaction='UCI' type='E' version='3'&gt;
 *		 &lt;field name='USERTRANSACTION' type='String[20]' value='USUARIO1'/&gt;
 *		 &lt;field name='SUBSISTEMA' value='AH'/&gt;
 *		 &lt;field name='CTRANSACCION' value='200'/&gt;
 *		 &lt;field name='VERSIONTRANSACCION' value='0' /&gt;
 *		 &lt;field name='CTIPODOCUMENTO' value='CI'/&gt;
 *		 &lt;field name='CUENTA' value='105010002'/&gt;
 *		 &lt;field name='MONTO' value='200'/&gt;
 *	&lt;/main&gt;
 * &lt;/detail&gt;*
 </pre>
 */

public class RouteToFitAuthorizationTerm extends DetailProcess {

	protected Integer company;

	protected Long solicitudenumber;

	@Override
    public boolean process() {
		throw new RuntimeException("Clase RouteToFitAuthorizationTerm no puede llamar a clases de negocio porque ha sido deprecada.");
	}
}
