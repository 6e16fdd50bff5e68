package com.torravio.uci.core.transform.parser;

import com.torravio.uci.client.Message;

public interface ParseMessage {

    /**
     * Metodo encargado de convertir un Serializable en un Mensaje Interno
     *
     * @param input           El mensaje Origen
     * @param searchStructure La estructura con la que sera leida
     * @param formatOutput    La clave de la estructura con la que se desea convertir
     * @param parserOut       La instancia del Parser a usar para Parsear la salida
     * @return El mensaje parseado como UCI
     * @throws Exception
     */
    public Message serializableToMessage(Parser input, String searchStructure,
    								     String formatOutput, Parser parserOut) throws Exception;


}
