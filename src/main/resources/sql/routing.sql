-- Filas de configuracion: routing

-- Regla de ruteo: la transaccion 04 6003 01 MAN de la compania 2 se rutea por la ruta PC/RUTA1
-- (la misma ruta toma los mensajes que llegan por el canal TSP desde el canal PC, dispositivo RUTA1)
INSERT INTO TROUTINGTRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, CCANAL, CDISPOSITIVO)
VALUES (2, '04', '6003', '01', 'MAN', 'PC', 'RUTA1');

-- Ruta: destino FIT/FIT1 y copia a FIT/FIT2, ambos con FitDetailTransform; espera 10 segundos
INSERT INTO TROUTE (CCANAL, CDISPOSITIVO, CCANAL_DESTINO, CDISPOSITIVO_DESTINO, TRANSFORMACIONDESTINO, TIEMPOESPERA,
    CCANAL_COPIA, CDISPOSITIVO_COPIA, TRANSFORMACIONCOPIA)
VALUES ('PC', 'RUTA1', 'FIT', 'FIT1', 'com.torravio.uci.core.transform.FitDetailTransform', 10,
    'FIT', 'FIT2', 'com.torravio.uci.core.transform.FitDetailTransform');

-- Dispositivo destino en linea
INSERT INTO TDEVICE (CCANAL, CDISPOSITIVO, ENLINEA) VALUES ('FIT', 'FIT1', '1');

-- Estructura "0": el Detail visto por DetailParser (cabecera, campos de control ctl:, respuesta rsp:,
-- tablas {TABLA}:registro:campo, tablas de solo lectura RO: y rubros del financiero fin:registro:campo)
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA) VALUES ('0', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN)
SELECT '0', TIMESTAMP '2999-12-31 00:00:00', C, N FROM (VALUES
    ('company', 1), ('subsystem', 2), ('transaction', 3), ('version', 4), ('type', 5), ('channel', 6),
    ('user', 7), ('terminal', 8), ('messageid', 9), ('reverse', 10), ('messageidreverse', 11),
    ('accountingdate', 12), ('originbranch', 13), ('originoffice', 14), ('role', 15),
    ('ctl:{CAMPO}', 20), ('rsp:code', 21), ('rsp:userMessage', 22), ('rsp:technicalMessage', 23), ('rsp:stackTrace', 24),
    ('{TABLA}:{REGISTRO}:{CAMPO}', 30), ('RO:{TABLA}:{REGISTRO}:{CAMPO}', 31),
    ('fin:{REGISTRO}:CODIGO', 40), ('fin:{REGISTRO}:CUENTA', 41), ('fin:{REGISTRO}:VALOR', 42),
    ('fin:{REGISTRO}:MONEDAORIGINAL', 43)) T(C, N);

-- Estructura "PLANO6001": trama plana de ancho fijo de un deposito (04 6001 01), 45 caracteres;
-- MENSAJE (tipocampo '1') es el id de la trama
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA) VALUES ('PLANO6001', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN, POSICIONDEINICIO, LONGITUD, CARACTERRELLENO, RELLENOIZQUIERDA, TIPOCAMPO)
SELECT 'PLANO6001', TIMESTAMP '2999-12-31 00:00:00', C, N, P, L, R, I, T FROM (VALUES
    ('SUBSISTEMA', 1, 1, 2, '0', '1', NULL), ('TRANSACCION', 2, 3, 4, '0', '1', NULL), ('VERSION', 3, 7, 2, '0', '1', NULL),
    ('TIPO', 4, 9, 3, ' ', '0', NULL), ('MENSAJE', 5, 12, 12, '0', '1', '1'), ('CUENTA', 6, 24, 10, '0', '1', NULL),
    ('VALOR', 7, 34, 12, '0', '1', NULL)) T(C, N, P, L, R, I, T);

-- Mapeo PLANO6001 -> "0" (C: copia del campo origen, K: constante) y "0" -> PLANO6001
INSERT INTO TMAPPINGDESTINY (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA, CAMPO, VALORCONSTANTE, OPERACION)
SELECT '0', 'PLANO6001', D, 0, S, CAMPO, K, OP FROM (VALUES
    ('subsystem', 1, NULL, NULL, 'C'), ('transaction', 1, NULL, NULL, 'C'), ('version', 1, NULL, NULL, 'C'),
    ('type', 1, NULL, NULL, 'C'), ('messageid', 1, NULL, NULL, 'C'), ('company', 1, NULL, '2', 'K'),
    ('ctl:{CAMPO}', 1, 'CUENTA', NULL, 'C'), ('ctl:{CAMPO}', 2, 'VALOR', NULL, 'C')) T(D, S, CAMPO, K, OP);
INSERT INTO TMAPPINGORIGINFIELD (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA, CNOMBRE_ORIGEN, ORDEN)
SELECT '0', 'PLANO6001', D, 0, S, O, 1 FROM (VALUES
    ('subsystem', 1, 'SUBSISTEMA'), ('transaction', 1, 'TRANSACCION'), ('version', 1, 'VERSION'), ('type', 1, 'TIPO'),
    ('messageid', 1, 'MENSAJE'), ('ctl:{CAMPO}', 1, 'CUENTA'), ('ctl:{CAMPO}', 2, 'VALOR')) T(D, S, O);

INSERT INTO TMAPPINGDESTINY (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA, OPERACION)
SELECT 'PLANO6001', '0', D, 0, 1, 'C' FROM (VALUES
    ('SUBSISTEMA'), ('TRANSACCION'), ('VERSION'), ('TIPO'), ('MENSAJE'), ('CUENTA'), ('VALOR')) T(D);
INSERT INTO TMAPPINGORIGINFIELD (CESTRUCTURA_DESTINO, CESTRUCTURA_ORIGEN, CNOMBRE_DESTINO, REGISTRO_DESTINO, SECUENCIA, CNOMBRE_ORIGEN, ORDEN, CAMPO)
SELECT 'PLANO6001', '0', D, 0, 1, O, 1, CAMPO FROM (VALUES
    ('SUBSISTEMA', 'subsystem', NULL), ('TRANSACCION', 'transaction', NULL), ('VERSION', 'version', NULL),
    ('TIPO', 'type', NULL), ('MENSAJE', 'messageid', NULL), ('CUENTA', 'ctl:{CAMPO}', 'CUENTA'),
    ('VALOR', 'ctl:{CAMPO}', 'VALOR')) T(D, O, CAMPO);

-- Estructura "MAP" de MapParser (y del main de MapCSVParser): cada clave del mapa es un valor de {KEY}
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA) VALUES ('MAP', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN) VALUES ('MAP', TIMESTAMP '2999-12-31 00:00:00', '{KEY}', 1);

-- Estructura "ISO" de ISOParser: mensaje BASE24 (cabecera ISO, tipo, mapas de bits y los campos B<n>;
-- longitud nula = largo variable con prefijo de 2 (V) o 3 (H) digitos)
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA) VALUES ('ISO', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN, LONGITUD, TIPOCABECERA, CARACTERRELLENO, RELLENOIZQUIERDA, VALORINICIAL)
SELECT 'ISO', TIMESTAMP '2999-12-31 00:00:00', C, N, L, H, R, I, V FROM (VALUES
    ('ISO-LITERAL', 1, 3, NULL, ' ', '0', 'ISO'), ('PRODUCT-ID', 2, 2, NULL, '0', '1', NULL),
    ('RELEASE-NUMBER', 3, 2, NULL, '0', '1', NULL), ('STATUS', 4, 3, NULL, '0', '1', NULL),
    ('ORIGINATOR-CODE', 5, 1, NULL, '0', '1', NULL), ('RESPONDER-CODE', 6, 1, NULL, '0', '1', NULL),
    ('MESSAGE-TYPE', 7, 4, NULL, '0', '1', NULL), ('PRIMARY-BITMAP', 8, 16, NULL, '0', '1', NULL),
    ('B1', 9, 16, NULL, '0', '1', NULL), ('B2', 10, NULL, 'V', NULL, NULL, NULL),
    ('B3', 11, 6, NULL, '0', '1', NULL), ('B4', 12, 12, NULL, '0', '1', NULL),
    ('B7', 13, 10, NULL, '0', '1', NULL), ('B11', 14, 6, NULL, '0', '1', NULL),
    ('B12', 15, 6, NULL, '0', '1', NULL), ('B13', 16, 4, NULL, '0', '1', NULL),
    ('B15', 17, 4, NULL, '0', '1', NULL), ('B17', 18, 4, NULL, '0', '1', NULL),
    ('B32', 19, NULL, 'V', NULL, NULL, NULL), ('B35', 20, NULL, 'V', NULL, NULL, NULL),
    ('B37', 21, 12, NULL, '0', '1', NULL), ('B38', 22, 6, NULL, ' ', '0', NULL),
    ('B39', 23, 2, NULL, '0', '1', NULL), ('B41', 24, 16, NULL, ' ', '0', NULL),
    ('B43', 25, 40, NULL, ' ', '0', NULL), ('B48', 26, NULL, 'H', NULL, NULL, NULL),
    ('B49', 27, 3, NULL, '0', '1', NULL), ('B60', 28, NULL, 'H', NULL, NULL, NULL),
    ('B61', 29, NULL, 'H', NULL, NULL, NULL), ('B70', 30, 3, NULL, '0', '1', NULL),
    ('B90', 31, 42, NULL, '0', '1', NULL), ('B95', 32, 42, NULL, '0', '1', NULL),
    ('B100', 33, NULL, 'V', NULL, NULL, NULL), ('B102', 34, NULL, 'V', NULL, NULL, NULL),
    ('B103', 35, NULL, 'V', NULL, NULL, NULL)) T(C, N, L, H, R, I, V);

-- Estructura "ISO8583" de ParserISO8583: cabecera por posicion; DATA lleva el resto (mapa secundario y
-- campos, leidos con iso8583.properties); B2..B128 (posicion 0) solo registran los nombres de los bits
INSERT INTO TMESSAGESTRUCTURE (CESTRUCTURA, FHASTA) VALUES ('ISO8583', TIMESTAMP '2999-12-31 00:00:00');
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN, POSICIONDEINICIO, LONGITUD)
SELECT 'ISO8583', TIMESTAMP '2999-12-31 00:00:00', C, N, P, L FROM (VALUES
    ('SOURCE', 1, 4, 2), ('RELEASENUMBER', 2, 6, 2), ('STATUS', 3, 8, 3), ('ORIGINATOR', 4, 11, 1),
    ('RESPONDER', 5, 12, 1), ('MESSAGETYPEID', 6, 13, 4), ('PRIMARYBITMAP', 7, 17, 16), ('DATA', 8, 33, -1)) T(C, N, P, L);
INSERT INTO TMESSAGESTRUCTUREFIELDS (CESTRUCTURA, FHASTA, CNOMBRE, ORDEN, POSICIONDEINICIO, LONGITUD)
SELECT 'ISO8583', TIMESTAMP '2999-12-31 00:00:00', 'B' || X, 100 + X, 0, 0 FROM SYSTEM_RANGE(2, 128);
