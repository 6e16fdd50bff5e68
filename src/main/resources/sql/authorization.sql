-- Filas de configuracion: authorization (autorizacion de transacciones)

-- Cadenas de la pantalla de autorizacion (compania 2, subsistema 00)
-- 00 2011: autorizar/negar -> verificar si se ejecuta al autorizar -> ejecucion automatica
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2011', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.authorization.AuthorizerTransaction');
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2011', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.authorization.VerifyAutomaticExecuteTransaction');
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2011', '01', 'MAN', 3, '1', 'com.torravio.uci.core.fit.uci.authorization.RouteToAutomaticExecuteTransaction');
-- 00 2012: ejecutar una transaccion autorizada, en linea; 00 2013: en segundo plano
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2012', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.authorization.RouteToExecuteTransaction');
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2013', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.authorization.RouteToExecuteAuthorizedTransaccion');
-- 00 2014: resultado guardado de una autorizacion (campo MENSAJE)
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2014', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.authorization.ReturnResponseAutorization');
-- 00 2015: ejecucion del sobregiro autorizado de un pago rechazado por SIAF (campo NUMEROMENSAJE)
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '00', '2015', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToExecuteOverdrawAuthorization');

-- Transacciones que requieren autorizacion: 04 6010 se ejecuta al autorizarla (tipo de cambio
-- libre y FIT); 04 6011 se ejecuta a pedido (sin cadena: va a FIT)
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '04', '6010', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.authorization.ChangeCurrencyAuthorization');
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '04', '6010', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.SingleProcess');
INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, REQUIEREAUTORIZACION, EJECUTAENAUTORIZACION) VALUES ('04', '6010', '01', '1', '1');
INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, REQUIEREAUTORIZACION, EJECUTAENAUTORIZACION) VALUES ('04', '6011', '01', '1', '0');
INSERT INTO TRANSACTION (FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, DESCRIPCION)
VALUES (TIMESTAMP '2999-12-31 00:00:00', '04', '6010', '01', 'Transferencia en moneda extranjera');
INSERT INTO TRANSACTION (FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, DESCRIPCION)
VALUES (TIMESTAMP '2999-12-31 00:00:00', '04', '6011', '01', 'Pago a proveedores');

-- Autorizador final (autoriza y niega en forma definitiva)
INSERT INTO TAUTHORIZES (CUSUARIO, FHASTA, AUTORIZACIONFINAL, NEGACIONFINAL) VALUES ('SUPERVISOR1', TIMESTAMP '2999-12-31 00:00:00', '1', '1');

-- Transacciones de USUARIO1 pendientes de autorizacion (regla 1, SOL); AUT-0004 ya autorizada (AUT)
INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, CESTATUSAUTORIZACION, MENSAJE)
VALUES ('AUT-0001', 1, TIMESTAMP '2999-12-31 00:00:00', '04', '6010', '01', 'USUARIO1', 'SOL',
'<detail><main subsystem="04" transaction="6010" version="01" type="MAN" channel="PC" company="2" user="USUARIO1" terminal="T001" messageid="AUT-0001"><field name="CUENTA" value="0012345678"/><field name="CMONEDA" value="EUR"/><field name="MONTO" value="1500.00"/><table name="FINANCIERO" alias="FINANCIERO" financial="true"><record number="0"><field name="CODIGO" value="1"/><field name="CUENTA" value="0012345678"/><field name="VALOR" value="1500.00"/><field name="MONEDACUENTA" value="EUR"/></record></table></main></detail>');
INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, CESTATUSAUTORIZACION, MENSAJE)
VALUES ('AUT-0002', 1, TIMESTAMP '2999-12-31 00:00:00', '04', '6010', '01', 'USUARIO1', 'SOL',
'<detail><main subsystem="04" transaction="6010" version="01" type="MAN" channel="PC" company="2" user="USUARIO1" terminal="T001" messageid="AUT-0002"><field name="CUENTA" value="0012345678"/><field name="CMONEDA" value="GBP"/><field name="MONTO" value="900.00"/></main></detail>');
INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, CESTATUSAUTORIZACION, MENSAJE)
VALUES ('AUT-0003', 1, TIMESTAMP '2999-12-31 00:00:00', '04', '6011', '01', 'USUARIO1', 'SOL',
'<detail><main subsystem="04" transaction="6011" version="01" type="MAN" channel="PC" company="2" user="USUARIO1" terminal="T001" messageid="AUT-0003"><field name="CUENTA" value="0087654321"/><field name="MONTO" value="250.00"/></main></detail>');
INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CUSUARIO_MOVIMIENTO, CESTATUSAUTORIZACION, MENSAJE)
VALUES ('AUT-0004', 1, TIMESTAMP '2999-12-31 00:00:00', '04', '6011', '01', 'USUARIO1', 'AUT',
'<detail><main subsystem="04" transaction="6011" version="01" type="MAN" channel="PC" company="2" user="USUARIO1" terminal="T001" messageid="AUT-0004"><field name="CUENTA" value="0087654321"/><field name="MONTO" value="75.00"/></main></detail>');

-- Recibos por mensaje: la insercion posicional de RouteToExecuteTransaction exige estas cinco columnas en este orden
DROP TABLE TRECIBOMOVIMIENTOS;
CREATE TABLE TRECIBOMOVIMIENTOS (NUMEROMENSAJE VARCHAR2(255) NOT NULL, SRECIBOMOVIMIENTO NUMBER(10) NOT NULL,
RECIBO VARCHAR2(255), TIPOIMPRESORA VARCHAR2(255), COPIAS NUMBER(10), PRIMARY KEY (NUMEROMENSAJE, SRECIBOMOVIMIENTO));
INSERT INTO TRECIBOMOVIMIENTOS VALUES ('AUT-0003', 1, 'RECIBO_PAGO', 'D', 1);

-- Pago que SIAF rechazo por falta de fondos (0087), con su Detail guardado, para ejecutar el sobregiro autorizado
INSERT INTO TROUTEDTRANSACTIONS (IDTRANSACCION, CCANAL, FREAL, CCANAL_DESTINO, CRESULTADO_DESTINO, TRAMA_DESTINO)
VALUES ('OVD-0001', 'PC', CURRENT_TIMESTAMP, 'SIA', '0087',
'<detail><main subsystem="04" transaction="6011" version="01" type="MAN" channel="PC" company="2" user="USUARIO1" terminal="T001" messageid="OVD-0001"><field name="CUENTA" value="0012345678"/><field name="MONTO" value="3200.00"/></main></detail>');
