-- Filas de configuracion: lotes

-- Estructuras de los archivos de lote (campo EST): sin preproceso y con ColegiosPreProcesor
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, PREPROCESO) VALUES ('LOTE_PLANO', TIMESTAMP '2999-12-31 00:00:00', NULL);
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, CARACTERDEFIN, PREPROCESO)
VALUES ('LOTE_COLEGIOS', TIMESTAMP '2999-12-31 00:00:00', 9, 'com.torravio.uci.core.fit.uci.preprocesor.ColegiosPreProcesor');
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, PREPROCESO) VALUES ('apertura_clientes', TIMESTAMP '2999-12-31 00:00:00', NULL);
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, PREPROCESO) VALUES ('abono_masivo_cts', TIMESTAMP '2999-12-31 00:00:00', NULL);

-- Archivo de canje (LoteFillerDate): fecha en la cabecera "0", numero de lote en el detalle "2"
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA, PREPROCESO) VALUES ('LOTE_CANJE', TIMESTAMP '2999-12-31 00:00:00', NULL);
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, CNOMBRE, FHASTA, ORDEN, POSICIONDEINICIO, LONGITUD)
VALUES ('LOTE_CANJE', 'fecha', TIMESTAMP '2999-12-31 00:00:00', 1, 2, 8);
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, CNOMBRE, FHASTA, ORDEN, POSICIONDEINICIO, LONGITUD)
VALUES ('LOTE_CANJE', 'nrolote', TIMESTAMP '2999-12-31 00:00:00', 1, 2, 4);

-- Mapeos CTS cuyas constantes reescribe ControlLoteFillerCts (tabla vacia = NULL)
INSERT INTO TMAPPINGDESTINY (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA, TABLA, CAMPO)
VALUES ('DETAIL', 'abono_masivo_cts', 'PORCENTAJE', 0, 1, NULL, 'PORCENTAJE'),
       ('DETAIL', 'abono_masivo_cts', 'CUENTAEMPLEADOR', 0, 2, NULL, 'CUENTAEMPLEADOR'),
       ('DETAIL', 'apertura_clientes', 'EMPLEADOR', 0, 1, NULL, 'EMPLEADOR'),
       ('DETAIL', 'apertura_clientes', 'CUSUARIO_OFICIALPERSONA', 0, 2, 'TPERSONA', 'CUSUARIO_OFICIALPERSONA'),
       ('DETAIL', 'apertura_clientes', 'CTIPOSEGMENTO', 0, 3, 'TPERSONA', 'CTIPOSEGMENTO'),
       ('DETAIL', 'apertura_clientes', 'CTIPOBANCA', 0, 4, 'TPERSONA', 'CTIPOBANCA'),
       ('DETAIL', 'apertura_clientes', 'CGRUPOPRODUCTO', 0, 5, 'TCUENTA', 'CGRUPOPRODUCTO'),
       ('DETAIL', 'apertura_clientes', 'CPRODUCTO', 0, 6, 'TCUENTA', 'CPRODUCTO'),
       ('DETAIL', 'apertura_clientes', 'FAPERTURA', 0, 7, 'TCUENTA', 'FAPERTURA'),
       ('DETAIL', 'apertura_clientes', 'CUSUARIO_INGRESO', 0, 8, 'TCUENTA', 'CUSUARIO_INGRESO'),
       ('DETAIL', 'apertura_clientes', 'CSUCURSAL', 0, 9, 'TCUENTA', 'CSUCURSAL'),
       ('DETAIL', 'apertura_clientes', 'COFICINA', 0, 10, 'TCUENTA', 'COFICINA'),
       ('DETAIL', 'apertura_clientes', 'CSUCURSAL_APERTURA', 0, 11, 'TCUENTA', 'CSUCURSAL_APERTURA'),
       ('DETAIL', 'apertura_clientes', 'COFICINA_APERTURA', 0, 12, 'TCUENTA', 'COFICINA_APERTURA'),
       ('DETAIL', 'apertura_clientes', 'CUSUARIO_OFICIALCUENTA', 0, 13, 'TCUENTA', 'CUSUARIO_OFICIALCUENTA'),
       ('DETAIL', 'apertura_clientes', 'CTIPOBANCA', 0, 14, 'TCUENTA', 'CTIPOBANCA'),
       ('DETAIL', 'apertura_clientes', 'CTIPOSEGMENTO', 0, 15, 'TCUENTA', 'CTIPOSEGMENTO');

-- Cuentas del empleador para el abono CTS: una operativa con saldo efectivo 1000.00, una bloqueada
INSERT INTO TCUENTA (CCUENTA, FHASTA, CPERSONA_COMPANIA, CESTATUSCUENTA, CCONDICIONOPERATIVA, CSUBSISTEMA)
VALUES ('0020000001', TIMESTAMP '2999-12-31 00:00:00', 2, '002', 'NOR', '04'),
       ('0020000002', TIMESTAMP '2999-12-31 00:00:00', 2, '002', 'BLO', '04');
INSERT INTO TBALANCE (CCUENTA, FHASTA, CPERSONA_COMPANIA, PARTICION, CATEGORIA, SALDOMONEDACUENTA)
VALUES ('0020000001', TIMESTAMP '2999-12-31 00:00:00', 2, '299912', 'DEPVEF', 1000.00);

-- Cadenas de los lotes (compania 2, subsistema 04, version 01, MAN)
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR)
VALUES (2, '04', '8101', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.LoteFiller'),
       (2, '04', '8102', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.LoteFillerDate'),
       (2, '04', '8103', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.LoteFillerInverse'),
       (2, '04', '8104', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.LoteFillerPagoMasivo'),
       (2, '04', '8105', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.ControlLoteFillerCts'),
       (2, '04', '8106', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.LoteFileList'),
       (2, '04', '8107', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.ObtainLoteFileName'),
       (2, '04', '8107', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.LoteFiller'),
       (2, '04', '8108', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.LoteChequesDevCoordinator');
