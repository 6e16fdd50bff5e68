-- Filas de configuracion: handlers (ruteo a FIT, preparacion local, importacion XML, reverso del dia,
-- microcredito y SMS). Cadenas: compania, subsistema, transaccion, version, tipo, orden.
INSERT INTO TUCITRANSACTIONS (CPERSONA_COMPANIA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, TIPOMENSAJE, SUCITRANSACCION, ACTIVADO, MANEJADOR) VALUES
(2, '04', '6101', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.Route2Fit'),
(2, '04', '9001', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.Route2Fit'),
(2, '04', '6102', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.Route2FitConcept'),
(2, '04', '6103', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.Route2FitSingle'),
(2, '04', '6104', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.Route2Uba'),
(2, '04', '6105', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitAuthorization'),
(2, '04', '6106', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitAuthorizationNotFinantial'),
(2, '04', '6107', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitNotFinancial'),
(2, '04', '6108', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitOperations'),
(2, '04', '6109', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitValidatePin'),
(2, '04', '6109', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '04', '6110', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitValidatePinAuthorizer'),
(2, '04', '6110', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '04', '6111', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.RouteToFitLogin'),
(2, '04', '6112', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.CallApplicationNumber'),
(2, '04', '6113', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.SendFitAll'),
(2, '04', '6120', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.DisableFinancial'),
(2, '04', '6120', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '04', '6121', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.SetConcept'),
(2, '04', '6122', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '04', '6122', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.ReturnFinalDetail'),
(2, '04', '6123', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.CompleteAmountTransfer'),
(2, '04', '6124', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.CompleteExchangeData'),
(2, '04', '6125', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.VerifyScheduleRole'),
(2, '04', '6125', '01', 'MAN', 2, '1', 'com.torravio.uci.core.fit.uci.SingleProcess'),
(2, '04', '6126', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.ValidateMantSolicitude'),
(2, '04', '6127', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.printing.DeleteUnchangedRecords'),
(2, '04', '6130', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.XMLProcess'),
(2, '04', '6140', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.DayTransactionReverse'),
(2, '06', '0600', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.MicrocreditApplication'),
(2, '06', '0610', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.MicroCreditAproval'),
(2, '04', '6150', '01', 'MAN', 1, '1', 'com.torravio.uci.core.fit.uci.SendSingleSMS');

-- Origen/destino de las transacciones de cambio (CompleteExchangeData) y transaccion con horario (VerifyScheduleRole)
INSERT INTO TRANSACTIONID (CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, ORIGENDESTINO) VALUES
('04', '3001', '01', 'O'), ('04', '3002', '01', 'D'), ('04', '6125', '01', NULL);

-- Horario por rol de 04/6125 (dia 1=domingo .. 7=sabado): rol 1 todo el dia, rol 2 de 08:00 a 17:00
INSERT INTO TSCHEDULEROLE (CPERSONA_COMPANIA, CROL, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, DIASEMANA, FHASTA, HORADESDE, HORAHASTA)
SELECT 2, R.CROL, '04', '6125', '01', D.X, TIMESTAMP '2999-12-31 00:00:00', R.DESDE, R.HASTA
FROM SYSTEM_RANGE(1, 7) D, (SELECT 1 CROL, '0000' DESDE, '2359' HASTA FROM DUAL UNION ALL SELECT 2, '0800', '1700' FROM DUAL) R;

-- Usuario de banca de oficina USUARIO1 (RUC 0990012345001) con tarjeta propia del banco (card.prefix)
INSERT INTO TPERSONA (CPERSONA, FHASTA, IDENTIFICACION) VALUES (1001, TIMESTAMP '2999-12-31 00:00:00', '0990012345001');
INSERT INTO TUSERIBANKING (CPERSONA_COMPANIA, CPERSONA, FHASTA, NUMEROTARJETA, EMBOSS)
VALUES (2, 1001, TIMESTAMP '2999-12-31 00:00:00', '4213000011112222', 'USUARIO1');

-- Cotizacion libre del USD (CompleteAmountTransfer)
INSERT INTO TEXCHANGECURRENCY (CMONEDA, CTIPOCAMBIO, CPERSONA_COMPANIA, FHASTA, MONTOMINIMO, MONTOMAXIMO, COTIZACIONAPLICAR)
VALUES ('USD', 'L', 2, TIMESTAMP '2999-12-31 00:00:00', 0, 999999999, 1.08);

-- Autorizacion pendiente de la solicitud 5001 (ValidateMantSolicitude la borra al modificar la solicitud)
INSERT INTO TAUTORIZACIONESTRANSACCION (NUMEROMENSAJE, CREGLAAUTORIZACION, FHASTA, CSUBSISTEMA, CTRANSACCION, VERSIONTRANSACCION, CESTATUSAUTORIZACION, CSOLICITUD)
VALUES ('SOL5001', 1, TIMESTAMP '2999-12-31 00:00:00', '06', '0601', '01', 'SOL', '5001');
