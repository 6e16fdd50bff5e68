/*
 * Fills a destination parser with field values from an origin parser, driven by mapping rows read
 * from the database. All the work happens in the constructor. findMappingMetadata loads every
 * destination-mapping row for the origin/destination structure pair, together with its ordered
 * origin-field rows, into metadata. mapStructure then walks those pairs and, by operation letter,
 * copies a value, calls a FieldMapping or FieldTransform class, or writes a constant. Both parsers
 * are shared by every step and are handed to each reflectively loaded mapping class.
 */
package com.torravio.uci.core.transform.mapping;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.uci.Tmappingdestiny;
import com.torravio.hb.persistence.uci.Tmappingoriginfield;
import com.torravio.uci.client.UCILogger;
import com.torravio.uci.common.UCIException;
import com.torravio.uci.core.transform.parser.Parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mapper
{
    /**
     * Prefix shared by the M004, M005, M007 and M008 messages.
     */
    private static final String LA_CLASE = "La clase ";

    private Parser origin;

    private Parser destiny;

    /**
     * Each entry is a two-element array: [0] is a Tmappingdestiny row and [1] is its origin-field
     * list ordered by orden, or null if that query failed.
     */
    private List<Object[]> metadata;

    /**
     * The order is required: mapStructure iterates metadata, so it must run after
     * findMappingMetadata. Any mapping failure escapes the constructor, so no instance exists
     * unless every row was applied.
     */
    public Mapper(Parser pOrigin, Parser pDestiny) throws Exception
    {
        origin = pOrigin;
        destiny = pDestiny;
        findMappingMetadata();
        mapStructure();
    }

    public Parser getDestiny()
    {
        return destiny;
    }

    public List<Object[]> getMetadata()
    {
        return metadata;
    }

    public Parser getOrigin()
    {
        return origin;
    }

    private void findMappingMetadata() throws Exception
    {
        String hql = "select mR from com.torravio.hb.persistence.uci.Tmappingdestiny mR where "
                + "mR.pk.cestructura_destino=:destiny and mR.pk.cestructura_origen=:origin";
        UtilHB util = new UtilHB(hql);

        // Both rows are matched by the structure identifier each parser reports.
        util.setString("destiny", destiny.getStructure());
        util.setString("origin", origin.getStructure());
        List<Tmappingdestiny> l = new ArrayList<Tmappingdestiny>();
        try
        {
            l = util.getList();
        }
        catch (TorravioException e)
        {
            l = new ArrayList<Tmappingdestiny>();
        }
        metadata = new ArrayList<Object[]>();
        for (Tmappingdestiny tmappingdestiny : l)
        {
            // Matches all five key parts of the destination row, so each list holds only that
            // row's origin fields, and copy uses the first one in orden order.
            UtilHB util1 = new UtilHB(
                    "select mf " +
                            " from com.torravio.hb.persistence.uci.Tmappingoriginfield mf " +
                            "  where mf.pk.cestructura_destino=:edestino "+
                            "   and mf.pk.cestructura_origen=:eorigen "+
                            "  and mf.pk.cnombre_destino=:ndestino "+
                            "and mf.pk.registro_destino=:rdestino and mf.pk.secuencia=:secuencia" +
                            "  order by mf.orden");
            util1.setString("edestino", tmappingdestiny.getPk().getCestructura_destino());
            util1.setString("eorigen", tmappingdestiny.getPk().getCestructura_origen());
            util1.setString("ndestino", tmappingdestiny.getPk().getCnombre_destino());
            util1.setInteger("rdestino", tmappingdestiny.getPk().getRegistro_destino());
            util1.setInteger("secuencia", tmappingdestiny.getPk().getSecuencia());
             List data = null;
            
            try 
        	{
        		data = util1.getList();
			}
			catch (Exception e)
			{
				data = null;
			}
			
            metadata.add(new Object[] { tmappingdestiny, data });
        }
    }

    /**
     * Resolves placeholders with the row's values. For example, "X{REGISTRO}" with
     * registro_destino 3 becomes "X3", and "{TABLA}" with tabla "T" becomes "{T}", keeping the
     * braces. Any exception, including a null name, is logged and rethrown as MPO000.
     */
    private String getDestinyFieldName(Tmappingdestiny pMetadata) throws Exception
    {
        String name = pMetadata.getPk().getCnombre_destino();
        try
		{
           if (name.indexOf("{TABLA}") >= 0)
	            name = name.replaceAll("\\{TABLA\\}","{"+ pMetadata.getTabla()+"}");
					
				if (name.indexOf("{Registro}") >= 0)
				    name = name.replaceAll("\\{Registro\\}", "" + pMetadata.getPk().getRegistro_destino());
			
				if (name.indexOf("{REGISTRO}")>= 0)
		            name = name.replaceAll("\\{REGISTRO\\}", ""+pMetadata.getPk().getRegistro_destino());
	        
	
				if (name.indexOf("{CAMPO}")>= 0)
				    name = name.replaceAll("\\{CAMPO\\}", pMetadata.getCampo());
				if (name.indexOf("{DETALLE}")>= 0)
				    name = name.replaceAll("\\{DETALLE\\}", pMetadata.getDetalle());
	
	        return name;
        }
        catch(Exception e)
		{
        	UCILogger.getInstance().throwing(e);
        	throw  new UCIException("MPO000","Mapeo del campo "+name);
		}
        
    }

    /**
     * Works like getDestinyFieldName but uses registro_origen and has no catch, so exceptions
     * reach the caller unwrapped.
     */
    private String getOriginFieldName(Tmappingoriginfield pMetadata) throws Exception
    {
        String name = pMetadata.getPk().getCnombre_origen();
        if (name.indexOf("{Registro}") >= 0)
            name = name.replaceAll("\\{Registro\\}", "" + pMetadata.getRegistro_origen());
    
        if (name.indexOf("{REGISTRO}") >= 0)
            name = name.replaceAll("\\{REGISTRO\\}", ""+pMetadata.getRegistro_origen());

        if (name.indexOf("{TABLA}") > -1)
            name = name.replaceAll("\\{TABLA\\}","{"+ pMetadata.getTabla()+"}");
			

        if (name.indexOf("{CAMPO}") >= 0)
        	name = name.replaceAll("\\{CAMPO\\}", pMetadata.getCampo());
        // {KEY} is replaced only when it is the whole name. For example, "{KEY}" with campo "ID"
        // gives "ID", while "A{KEY}" stays unchanged.
        if (name.compareTo("{KEY}")==0)
        	name = name.replaceAll("\\{KEY\\}", pMetadata.getCampo());
			

        if (name.indexOf("{DETALLE}") >= 0)
        	name = name.replaceAll("\\{DETALLE\\}", pMetadata.getDetalle());
			

        return name;
    }

    /**
     * Uses only the first origin field, even if more were loaded.
     */
    private void copy(Tmappingdestiny pMetadata, List<Tmappingoriginfield> pOrigin) throws Exception
    {
        if (pOrigin == null || pOrigin.size() < 1)
        {
            throw new UCIException("M002", "La operacion de copia requiere de al menos un campo origen "
                    + pMetadata.getPk().getCestructura_destino() + ":" + getDestinyFieldName(pMetadata));
        }
        Tmappingoriginfield or = pOrigin.get(0);
        Object value = origin.getFieldValue(getOriginFieldName(or));
        // An absent origin value falls back to the row's constant, so 'C' can supply a default.
        if (value == null)
        {
            value = pMetadata.getValorconstante();
        }
        // The destination receives both the raw template name and its resolved form.
        destiny.setFieldValue(pMetadata.getPk().getCnombre_destino(), getDestinyFieldName(pMetadata), value);

    }

    /**
     * The class named in clase is loaded and instantiated per row, so it needs a public no-arg
     * constructor. Instantiation or access errors are not caught here and propagate unwrapped.
     */
    private void map(Tmappingdestiny pMetadata, List<Tmappingoriginfield> pOrigin) throws Exception
    {
        if (pOrigin == null || pOrigin.size() < 1)
        {
            throw new UCIException("M003", "La operacion de mapeo requiere de al menos un campo origen "
                    + pMetadata.getPk().getCestructura_destino() + ":" + getDestinyFieldName(pMetadata));
        }

        FieldMapping fm = null;
        if (pMetadata.getClase() == null)
        {
            throw new UCIException("M009", "La clase de mapeo del campo " + pMetadata.getPk().getCnombre_destino()
                    + " se encuentra en NULL");
        }
        try
        {
            fm = (FieldMapping) Class.forName(pMetadata.getClase()).newInstance();
            fm.setOrigin(origin);
            fm.setDestiny(destiny);
        }
        catch (ClassCastException e)
        {
            UCILogger.getInstance().throwing(e);
            throw new UCIException("M004", LA_CLASE + pMetadata.getClase() + " no implementa FieldMapping");
        }
        catch (ClassNotFoundException e)
        {
            UCILogger.getInstance().throwing(e);
            throw new UCIException("M005", LA_CLASE + pMetadata.getClase() + " no se ha encontrado");
        }
        // Keys are the resolved origin names. Two rows resolving to the same name collapse into
        // one entry holding the same value.
        Map<String, Object> parameters = new HashMap<String, Object>();
        for (int i = 0; i < pOrigin.size(); i++)
        {
            String name = getOriginFieldName(pOrigin.get(i));
            parameters.put(name, origin.getFieldValue(name));
        }
        destiny.setFieldValue(pMetadata.getPk().getCnombre_destino(), getDestinyFieldName(pMetadata), fm.map(parameters));

    }

    /**
     * Mirrors map, but the class must implement FieldTransform and the errors are M006–M008. M009
     * is shared with map.
     */
    private void transform(Tmappingdestiny pMetadata, List<Tmappingoriginfield> pOrigin) throws Exception
    {
        if (pOrigin == null || pOrigin.size() < 1)
        {
            throw new UCIException("M006", "La operacion de transformacion requiere de al menos un campo origen "
                    + pMetadata.getPk().getCestructura_destino() + ":" + getDestinyFieldName(pMetadata));
        }

        FieldTransform fm = null;
        if (pMetadata.getClase() == null)
        {
            throw new UCIException("M009", "La clase de transformacion del campo " + pMetadata.getPk().getCnombre_destino()
                    + " se encuentra en NULL");
        }
        try
        {
            fm = (FieldTransform) Class.forName(pMetadata.getClase()).newInstance();
            fm.setOrigin(origin);
            fm.setDestiny(destiny);
        }
        catch (ClassCastException e)
        {
            UCILogger.getInstance().throwing(e);
            throw new UCIException("M007", LA_CLASE + pMetadata.getClase() + " no implementa FieldTransform");
        }
        catch (ClassNotFoundException e)
        {
            UCILogger.getInstance().throwing(e);
            throw new UCIException("M008", LA_CLASE + pMetadata.getClase() + " no se ha encontrado");
        }
        Map<String, Object> parameters = new HashMap<String, Object>();
        for (int i = 0; i < pOrigin.size(); i++)
        {
            String name = getOriginFieldName(pOrigin.get(i));
            parameters.put(name, origin.getFieldValue(name));
        }

        destiny.setFieldValue(pMetadata.getPk().getCnombre_destino(), getDestinyFieldName(pMetadata),
                fm.transform(parameters));

    }

    /**
     * Ignores the origin-field list entirely.
     */
    private void constantValue(Tmappingdestiny pMetadata) throws Exception
    {
        destiny.setFieldValue(pMetadata.getPk().getCnombre_destino(), getDestinyFieldName(pMetadata),
                pMetadata.getValorconstante());
    }

    /**
     * Rows are applied in query order. The first failure stops the loop, so earlier rows stay
     * written to destiny and later rows are skipped.
     */
    private void mapStructure() throws Exception
    {
        for (Object[] metadataElement : metadata)
        {
            Tmappingdestiny metaMappingElement = (Tmappingdestiny) metadataElement[0];
            try
            {
                @SuppressWarnings("unchecked")
                List<Tmappingoriginfield> fields = (List<Tmappingoriginfield>) metadataElement[1];

                // C: copy, M: mapping class, T: transformation class, K: constant value
                char key = metaMappingElement.getOperacion().charAt(0);

                // Only the first character counts, so "Copy" acts as 'C'. An empty operacion
                // throws StringIndexOutOfBoundsException and a null one throws
                // NullPointerException; both are wrapped below.
                switch (key)
                {
                    case 'C':
                        copy(metaMappingElement, fields);
                        break;
                    case 'M':
                        map(metaMappingElement, fields);
                        break;
                    case 'T':
                        transform(metaMappingElement, fields);
                        break;
                    case 'K':
                        constantValue(metaMappingElement);
                        break;
                    default:
                        throw new UCIException("M001", "Operacion no reconocida" + key);
                }
            }
            catch (Exception e)
            {
                UCILogger.getInstance().throwing(e);
                // The original exception stays as the cause, and the message names the destination
                // field.
                throw new Exception("Campo: " + metaMappingElement.getPk().getCnombre_destino(),e);
            }
        }
    }
}
