-- Filas de configuracion: security (controles de seguridad y de caja previos al envio a FIT)

-- Cadena de seguridad: usuario, sesion y terminal antes de enviar a FIT (04 6201 01) y en el login (01 0000 01)
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR) VALUES
(2, '04', '6201', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.security.UserValidate'),
(2, '04', '6201', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.security.SessionValidate'),
(2, '04', '6201', '01', 'MAN', 3, '1', 'com.torravio.uci.core.fit.uci.security.TerminalValidate'),
(2, '04', '6201', '01', 'MAN', 4, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '01', '0000', '01', 'CON', 1, '1', 'com.torravio.uci.core.fit.uci.security.UserValidate'),
(2, '01', '0000', '01', 'CON', 2, '1', 'com.torravio.uci.core.fit.uci.security.SessionValidate'),
(2, '01', '0000', '01', 'CON', 3, '1', 'com.torravio.uci.core.fit.uci.security.TerminalValidate'),
(2, '01', '0000', '01', 'CON', 4, '1', 'com.torravio.uci.core.fit.uci.SingleProcess');

-- Controles de caja: retiro de caja (04 6202 01): caja no cerrada y efectivo suficiente segun FIT;
-- transaccion posterior al cuadre (04 6203 01): declaracion de efectivo aprobada
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR) VALUES
(2, '04', '6202', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.teller.ValidateCashierClose'),
(2, '04', '6202', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.teller.ValidateEffectiveCashier'),
(2, '04', '6202', '01', 'MAN', 3, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '04', '6203', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.teller.ValidateCashDeclaration'),
(2, '04', '6203', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.SingleProcess');

-- Canales: PC exige sesion, BAT (lotes) no
INSERT INTO TCHANNELSID (CCANAL, VALIDASESION) VALUES ('PC', '1'), ('BAT', '0');

-- Usuarios: USUARIO1 activo, USUARIO2 inactivo, USUARIO3 activo sin compania
INSERT INTO TUSER (CUSUARIO, FHASTA, CESTATUSUSUARIO) VALUES
('USUARIO1', TIMESTAMP '2999-12-31 00:00:00', 'ACT'),
('USUARIO2', TIMESTAMP '2999-12-31 00:00:00', 'INA'),
('USUARIO3', TIMESTAMP '2999-12-31 00:00:00', 'ACT');
INSERT INTO TUSERCOMPANY (CPERSONA_COMPANIA, CUSUARIO, FHASTA, CROL) VALUES
(2, 'USUARIO1', TIMESTAMP '2999-12-31 00:00:00', 1),
(2, 'USUARIO2', TIMESTAMP '2999-12-31 00:00:00', 1);

-- Sesion activa de USUARIO1 y terminal T001 en 127.0.0.1
INSERT INTO TUSERSESION (CUSUARIO, FHASTA, CSESION, CTERMINAL) VALUES ('USUARIO1', TIMESTAMP '2999-12-31 00:00:00', 'S0001', 'T001');
INSERT INTO TERMINAL (CTERMINAL, FHASTA, IPADDRESS, CSUCURSAL, COFICINA) VALUES ('T001', TIMESTAMP '2999-12-31 00:00:00', '127.0.0.1', 0, 1);

-- Cuadre de caja del dia de USUARIO1 (sucursal 0, oficina 1) por moneda: USD ingresado, EUR aprobado, GBP cerrado
INSERT INTO TBALANCECASHIER (CPERSONA_COMPANIA, CUSUARIO, FCONTABLE, CMONEDA, CSUCURSAL, COFICINA, FHASTA, ESTATUSCUADRE) VALUES
(2, 'USUARIO1', CURRENT_DATE, 'USD', 0, 1, TIMESTAMP '2999-12-31 00:00:00', 'ING'),
(2, 'USUARIO1', CURRENT_DATE, 'EUR', 0, 1, TIMESTAMP '2999-12-31 00:00:00', 'APR'),
(2, 'USUARIO1', CURRENT_DATE, 'GBP', 0, 1, TIMESTAMP '2999-12-31 00:00:00', 'CIE');
