-- Filas de configuracion del servidor UCI (se ejecuta al crear el esquema)

-- Servidor FIT al que se envian los Detail (torravio.channel / torravio.device, uci.server.name)
INSERT INTO TFITDEVICE (CCANAL, CDISPOSITIVO, DISPONIBLE, CSERVIDORAPLICACION, PESO) VALUES ('FIT', 'FIT1', '1', 'UCI1', 1);

-- Fecha contable vigente de la compania 2
INSERT INTO TSUCURSALFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE, FDESDE)
VALUES (2, 0, TIMESTAMP '2999-12-31 00:00:00', CURRENT_DATE, CURRENT_TIMESTAMP);

-- Cadenas de manejadores por transaccion (compania, subsistema, transaccion, version, tipo, orden)
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '04', '6002', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.SingleProcess');
