/*
 * Converts a parsed MensajeXml message into a Detail request. The constructor may first encrypt
 * password values inside the message's blocks. toDetail then copies the header entries onto the
 * Detail and turns the detail section into Table objects, or into top-level fields for loose
 * entries. Numeric field codes are resolved through ConsultableField into table and column pairs.
 * These decide table names, criterion names and the points where one record ends and the next
 * begins. A table that ends up with no records is held back, and correctQuery can move its
 * criteria onto a later table.
 */
package com.torravio.uci.core.fml;

import com.TorraVio.xml.Mensaje.Bloque;
import com.TorraVio.xml.Mensaje.Campo;
import com.TorraVio.xml.Mensaje.Criterio;
import com.TorraVio.xml.Mensaje.DatoGeneral;
import com.TorraVio.xml.Mensaje.Dependencia;
import com.TorraVio.xml.Mensaje.Imagen;
import com.TorraVio.xml.Mensaje.MensajeXml;
import com.TorraVio.xml.Parser.ParserMensaje;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.GeneralRequest;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.uci.client.UCILogger;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.time.StopWatch;

/**
 * 
 * Conversor de FML a Detail
 * 
 */
public class MensajeXML2Detail {

	/**
	 * Message being converted; the constructor may already have rewritten some of its values in
	 * place.
	 */
	private MensajeXml msg;

	/**
	 * Rebuilt from scratch on every toDetail call.
	 */
	private Detail detail;

	public MensajeXML2Detail(MensajeXml pMensaje) {
		String subsystem = pMensaje.getValor("SUB", 0);
		String transaction = pMensaje.getValor("TRN", 0);
		// Encripta las claves del mensaje si la transaccion lo requiere
		Decrypt de = new Decrypt();
		// Runs only when web encryption is off and Decrypt reports that this subsystem and
		// transaction need encryption. encryptPWD changes pMensaje itself, so the caller's message
		// object also holds the encrypted values afterwards.
		if (!de.isWebencrypt() && de.isEncryptTransaction(subsystem, transaction)) {
			this.encryptPWD(pMensaje);
		}

		this.msg = pMensaje;

	}

	/**
	 * Fills the header before the tables, and each call starts a new Detail from the same msg.
	 */
	public Detail toDetail() throws Exception {
		this.detail = new Detail();
		this.fillHeader();
		StopWatch sw = new StopWatch();
		sw.start();
		this.fillTables();
		sw.stop();
		return this.detail;
	}

	/**
	 * Callers read index 0 of the result as a table name and index 1 as a column name. Non-numeric
	 * codes such as "PWD" return null. Codes longer than seven characters also return null, even
	 * numeric ones like "12345678". This length cap also keeps parseInt inside the int range.
	 */
	private String[] getTableField(String pCode) throws Exception {
		if(pCode.length()>7){
			return null;
		}
		try{
			Integer.parseInt(pCode);
		}catch(Exception e){
			return null;
		}
		ConsultableField cf=new ConsultableField();
		return cf.getConsultableField(Integer.valueOf(Integer.parseInt(pCode)));
	}

	/**
	 * Walks the header entries in order and maps each known name to a GeneralRequest setter.
	 * Unknown names are ignored.
	 */
	private void fillHeader() throws Exception {
		GeneralRequest gr = this.detail;
		List<DatoGeneral> en = this.msg.encabezado;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (DatoGeneral general : en) {

			// The type is only known once a TIP entry has been processed in this same loop. Image
			// keys such as NOI or TOPX that appear before TIP are therefore not copied.
			if ((this.detail.getType() != null) && ((this.detail.getType().compareTo("IMG") == 0) || (this.detail.getType().compareTo("IIM") == 0) || (this.detail.getType().compareTo("ESC") == 0))) // Se valida si la transaccion contiene imagenes
			{
				if (general.getNombre().compareTo("NOI") == 0) {
					this.detail.findFieldByNameCreate("NOI").setValue(general.getValor());
				} else if (general.getNombre().compareTo("TOPX") == 0) {
					this.detail.findFieldByNameCreate("TOPX").setValue(general.getValor());
				} else if (general.getNombre().compareTo("TOPY") == 0) {
					this.detail.findFieldByNameCreate("TOPY").setValue(general.getValor());
				} else if (general.getNombre().compareTo("RES") == 0) {
					this.detail.findFieldByNameCreate("RES").setValue(general.getValor());
				} else if (general.getNombre().compareTo("WID") == 0) {
					this.detail.findFieldByNameCreate("WID").setValue(general.getValor());
				} else if (general.getNombre().compareTo("HEI") == 0) {
					this.detail.findFieldByNameCreate("HEI").setValue(general.getValor());
				} else if (general.getNombre().compareTo("UNID") == 0) {
					this.detail.findFieldByNameCreate("UNID").setValue(general.getValor());
				} else if (general.getNombre().compareTo("GUI") == 0) {
					this.detail.findFieldByNameCreate("GUI").setValue(general.getValor());
				} else if (general.getNombre().compareTo("NUM") == 0) {
					this.detail.findFieldByNameCreate("NUM").setValue(general.getValor());
				} else if (general.getNombre().compareTo("SEC") == 0) {
					this.detail.findFieldByNameCreate("SEC").setValue(general.getValor());
				} else if (general.getNombre().compareTo("TAB") == 0) {
					this.detail.findFieldByNameCreate("TAB").setValue(general.getValor());
				}

			}

			if (general.getNombre().compareTo("USR") == 0) {
				gr.setUser(general.getValor());
			} else if (general.getNombre().compareTo("PWD") == 0) {
				// Header passwords are encrypted here, separately from the block values that
				// encryptPWD handles.
				Decrypt de = new Decrypt();
				if (!de.isWebencrypt()) {
					gr.setPassword(de.encrypt(general.getValor()));
				} else {
					gr.setPassword(general.getValor());
				}
			} else if (general.getNombre().compareTo("TIP") == 0) {
				gr.setType(general.getValor());
			} else if (general.getNombre().compareTo("IPA") == 0) {
				gr.setIpaddress(general.getValor());
			} else if (general.getNombre().compareTo("MAC") == 0) {
				gr.setMacaddress(general.getValor());
			} else if (general.getNombre().compareTo("MSG") == 0) {
				gr.setMessageid(general.getValor());
			} else if (general.getNombre().compareTo("SID") == 0) {
				gr.setSessionid(general.getValor());
			} else if (general.getNombre().compareTo("IDM") == 0) {
				gr.setLanguage(general.getValor());
			} else if (general.getNombre().compareTo("SUB") == 0) {
				gr.setSubsystem(general.getValor());
			} else if (general.getNombre().compareTo("TRN") == 0) {
				gr.setTransaction(general.getValor());
			} else if (general.getNombre().compareTo("VER") == 0) {
				// Always stores "01", whatever value the message carries.
				gr.setVersion("01");
			} else if (general.getNombre().compareTo("TER") == 0) {
				gr.setTerminal(general.getValor());
			} else if (general.getNombre().compareTo("CAN") == 0) {
				gr.setChannel(general.getValor());
			} else if (general.getNombre().compareTo("ROL") == 0) {
				// A null or empty value leaves the role unset, but a non-numeric value throws out
				// of toDetail.
				if ((general.getValor() != null) && (general.getValor().compareTo("") != 0))
					gr.setRole(Integer.parseInt(general.getValor()));
			} else if (general.getNombre().compareTo("CID") == 0) {
				// A CID that does not parse is silently dropped, whereas a bad CIO value below
				// throws.
				try {
					gr.setCompany(Integer.parseInt(general.getValor()));
				} catch (Exception e) {

				}
			} else if (general.getNombre().compareTo("FCN") == 0) {
				// FCN and FTR both set the accounting date, so whichever comes later in the header
				// wins. The value must be year-month-day text, or parse throws ParseException.
				gr.setAccountingdate(new java.sql.Date(sdf.parse(general.getValor()).getTime()));

			} else if (general.getNombre().compareTo("FTR") == 0) {
				gr.setAccountingdate(new java.sql.Date(sdf.parse(general.getValor()).getTime()));
			} else if (general.getNombre().compareTo("SUC") == 0) {
				if ((general.getValor() != null) && (general.getValor().compareTo("") != 0))
					gr.setOriginBranch(Integer.parseInt(general.getValor()));
			} else if (general.getNombre().compareTo("OFC") == 0) {
				if ((general.getValor() != null) && (general.getValor().compareTo("") != 0))
					gr.setOriginoffice(Integer.parseInt(general.getValor()));
			} else if (general.getNombre().compareTo("NVS") == 0) {
				if ((general.getValor() != null) && (general.getValor().compareTo("") != 0))
					gr.setSecuritylevel(Integer.parseInt(general.getValor()));
			} else if (general.getNombre().compareTo("CIO") == 0) {
				// Shares the company setter with CID, so the later of CID and CIO wins.
				gr.setCompany(Integer.parseInt(general.getValor()));
			} else if (general.getNombre().compareTo("NPW") == 0) {
				Decrypt de = new Decrypt();
				if (!de.isWebencrypt()) {
					gr.setNewpassword(de.encrypt(general.getValor()));
				} else {
					gr.setNewpassword(general.getValor());
				}
			} else if (general.getNombre().compareTo("RTN") == 0) // transaccion real
				if ((general.getValor() != null) && (general.getValor().compareTo("") != 0))
					gr.setRealtransaction(general.getValor());

		}
	}

	/**
	 * Each entry of detalle is a list whose items are either blocks, which become tables, or loose
	 * values, which become Detail fields.
	 */
	private void fillTables() throws Exception {
		List[] detalle = this.msg.detalle;
		Table tableAux=null;
		for (List vector : detalle) {
			for (Object object : vector) {
				// A fresh table is made per item. Anything that is neither Bloque nor DatoGeneral
				// yields an empty table, which replaces the held one.
				Table table = new Table("", "");
				if (object instanceof Bloque) {
					this.fillTable(table, (Bloque) object);
				} else if (object instanceof DatoGeneral) {
					DatoGeneral dg = (DatoGeneral) object;
					Field field = new Field(dg.getNombre(), dg.getValor());
					this.detail.addField(field);

					continue;
				}
				// Only fillTable adds records, so object is a Bloque whenever this branch runs.
				// Empty tables become tableAux, which stays set, so several later tables can each
				// draw criteria from it.
				if (table.getRecordCount() > 0) {
					if (tableAux!=null && tableAux.getCriteria().size()>0) {
						this.correctQuery(table, (Bloque)object,tableAux);
					}
					this.detail.addTable(table);
					
				}else{
					tableAux=table;
				}
			}
		}
	}
	
		/**
		 * Ties the held, record-less table pAux to the current table. It can copy pAux's alias and
		 * moves criteria from pAux that the current block's fields depend on.
		 */
		private void correctQuery(Table pTable,Bloque pData,Table pAux) throws Exception{
		List<DatoGeneral> fields=pData.campos;// los campos de la tabla actual
		// When both refer to the same table name under different aliases, pTable adopts pAux's
		// alias.
		if (pAux.getAlias().compareTo(pTable.getAlias())!=0 && pAux.getName().compareTo(pTable.getName())==0) {
			pTable.setAlias(pAux.getAlias());
		}
		for (DatoGeneral obj:fields) {
			if (obj instanceof Campo){
				Campo f =(Campo) obj;
				List<Dependencia> dep=f.datosGenerales;
				if (dep!=null) {
					for(Dependencia dependencia: dep) {
						List<Criterion> cri=pAux.getCriteria();
						// Matches are collected first and removed after the loop, so cri is never
						// changed while it is being iterated.
						List<Criterion> rem = new ArrayList();
						for(Criterion criterion:cri) {
							if (criterion.getOrigenDB().compareTo(dependencia.getNombre())==0) {
								pTable.addCriterion(criterion);
								rem.add(criterion);
							}
						}
						for(Criterion criterion:rem) {
							cri.remove(criterion);
						}
					}
					
				}
		   }	
		
		}
	}

	/**
	 * Picks the table name that owns most of the block's coded Campo entries. Each table's count
	 * starts at 0 on first sight, so codes mapping to A, A and B give A=1 and B=0. That picks A
	 * with alias "a1".
	 */
	private void fillBaseTable(Table pTable, Bloque pData) throws Exception {
		List<DatoGeneral> fld = pData.campos;
		String[] fAddress;
		Map<String, Integer> tCount = new HashMap();
		for (DatoGeneral general : fld) {
			fAddress = this.getTableField(general.getNombre());
			if( fAddress!= null && general instanceof Campo){
				Integer c=tCount.get(fAddress[0]);
				c=(c==null?0:++c);
				tCount.put(fAddress[0], c);
			}
		}
		Iterator<String> it = tCount.keySet().iterator();
		// Starting at -1 lets a table seen only once still win. On ties the strict ">" keeps
		// whichever key HashMap iteration yields first. With no coded Campo the table keeps its
		// constructor values.
		Integer ref=-1;
		while(it.hasNext()){
			String key=it.next();
			Integer c=tCount.get(key);
			if(c>ref){
				ref=c;
				pTable.setName(key);
				pTable.setAlias(key.toLowerCase()+1);
				pTable.setPageNumber(pData.getNroPagina());
				pTable.setRequestedRecords(pData.getNroRegistros());
				pTable.setIBloque(pData.getNroBloque());
			}
		}
	}

	/**
	 * Builds the records of one block. Fields are added to the current record until a field name
	 * repeats, which closes that record and opens a new one. So fields A, B, A, B give the records
	 * {A,B} and {A,B}.
	 */
	private void fillTable(Table pTable, Bloque pData) throws Exception {
		this.fillBaseTable(pTable, pData);
		List<DatoGeneral> fld = pData.campos;
		
		Record rec = new Record();
		Map<String,String> dep = new HashMap();
		String[] fAddress;
		ConsultableField cf = new ConsultableField();
		boolean first = true;
		for (DatoGeneral general : fld) {
			// Only the first entry can be a FINANCIERO or EXCHANGE marker. A financial table sends
			// every later entry to the raw-name branch. An EXCHANGE table still maps coded
			// entries.
			if (first) {
				first = false;
				if (general.getNombre().compareTo("FINANCIERO") == 0) {
					pTable.setFinancial(true);
					pTable.setName("FINANCIERO");
					pTable.setAlias("FINANCIERO");
					pTable.setReadonly(true);
					continue;
				}

				if (general.getNombre().compareTo("EXCHANGE") == 0) {
					pTable.setFinancial(false);
					pTable.setReadonly(true);
					pTable.setName("EXCHANGE");
					pTable.setAlias("EXCHANGE");
					pTable.setReadonly(true);
					continue;
				}

			}
			// A Criterio named alias, in any case, overrides the alias. A value like "E-ABC" marks
			// the table special and renames it "ABC". Values of two characters or fewer only set
			// the alias.
			if (general.getNombre().toLowerCase().compareTo("alias") == 0 && general instanceof Criterio) {
				String aliasespecial=general.getValor();
				pTable.setAlias(aliasespecial);
				
				if (aliasespecial!=null&&aliasespecial.length()>2) {
					String prefixaliasspecial=aliasespecial.substring(0, 2);
					if (prefixaliasspecial.compareTo("E-")==0) {
						pTable.setSpecial(true);
						pTable.setName(aliasespecial.substring(2, aliasespecial.length()));
						pTable.setIBloque(pData.getNroBloque());
					}	
				}
				continue;
			}
			fAddress = this.getTableField(general.getNombre());
			if (fAddress != null && !pTable.isFinancial()) {
				// dep holds codes already used in the current record, so their dependencies are
				// not added twice.
				dep.put(general.getNombre(), general.getNombre());
				if (general instanceof Criterio) {
					Criterio c = (Criterio) general;
					String name = fAddress[0] + "." + fAddress[1];
					// A column of this table is named by the column alone. A column of another
					// table is named "table+column", for example "U+COL". The dotted form set just
					// above is always overwritten.
					if (fAddress[0].compareTo(pTable.getName())!=0) {
						name=fAddress[0] + "+" + fAddress[1];
					}else{
						name=fAddress[1];
					}
					Criterion cri = new Criterion(name);
					cri.setOrigenDB(general.getNombre());

					// Verificar si Es Date, Number
					String datatype = cf.getDataType(cri.getOrigenDB());
					// Date, timestamp and number columns are compared with "=", and all other
					// types with "like".
					if ((datatype.indexOf("DATE")>-1)
							|| (datatype.indexOf("TIMESTAMP")>-1)
							|| (datatype.indexOf("NUMBER")>-1)) {
						cri.setCondition("=");
					}else{
						cri.setCondition("like");
					}

					if (cf.getUpperCase(cri.getOrigenDB())) {
						// The catch keeps a null value instead of failing on toUpperCase.
						try {
							cri.setValue(general.getValor().toUpperCase());
						} catch (Exception e) {
							cri.setValue(general.getValor());
						}
					} else {
						cri.setValue(general.getValor());
					}

					if ((c.getOrden() != null) && (c.getOrden().compareTo("") != 0))
						cri.setOrder(Integer.parseInt(c.getOrden()));
					pTable.addCriterion(cri);

				} else if ((general instanceof Campo) && !(general instanceof Imagen)) {
					Campo fld1 = (Campo) general;

					String name = fAddress[0] + "." + fAddress[1];

					if (fAddress[0].compareTo(pTable.getName())!=0) {
						name=fAddress[0] + "+" + fAddress[1];
					}else{
						name=fAddress[1];
					}
					Field f = new Field(name);
					f.setDatatype("java.lang.String");
					if (cf.getUpperCase(fld1.getNombre())) {
						try {
							f.setValue(fld1.getNuevoValor().trim().toUpperCase());
						} catch (NullPointerException e) {
							f.setValue(fld1.getNuevoValor());
						}
					} else {
						try {
							f.setValue(fld1.getNuevoValor().trim());
						} catch (NullPointerException e) {
							f.setValue(fld1.getNuevoValor());
						}
					}

					if (cf.getUpperCase(fld1.getNombre())) {
						try {
							f.setOldValue(fld1.getValor().toUpperCase());
						} catch (NullPointerException e) {
							f.setOldValue(fld1.getValor());
						}
					} else {
						f.setOldValue(fld1.getValor());
					}

					List dep1 = fld1.datosGenerales;
					if (dep1 != null)
						for (Object object : dep1) {
							Dependencia d = (Dependencia) object;
							String[] fAddress1 = this.getTableField(d.getNombre());
							// Suffix rule: if the main field is a foreign "table+column" name with
							// no underscore past position 0, and the dependency's column has one,
							// the dependency's suffix is appended. For example "U+COL" with a
							// dependency column "COL_2" becomes "U+COL_2". name is updated so the
							// repeat check below uses the new name.
							if (fAddress1 != null && fAddress1[1].indexOf("_") > 0 && f.getName().indexOf("_") < 1
									&& f.getName().indexOf("+") > 0) {
								String sub = fAddress1[1].substring(fAddress1[1].indexOf("_"));
								f.setName(f.getName() + sub);
								name = f.getName();
							}
							if (!dep.containsKey(d.getNombre()) && rec.findFieldByName(d.getNombre()) == null) {
								dep.put(d.getNombre(), d.getNombre());

								if (fAddress1 != null) {
									String name1=fAddress1[0] + "." + fAddress1[1];
									// Only dependencies from another table become extra fields.
									// One whose column name equals the main field's column is
									// skipped, although it is still recorded in dep.
									if (fAddress1[0].compareTo(fAddress[0])!=0) {
										
										name1=fAddress1[0] + "+" + fAddress1[1];
										
										if(fAddress1[1].compareTo(fAddress[1])==0){
											continue;
										}
										
										Field f1 = new Field(name1);
										f1.setDatatype("java.lang.String");
										if (cf.getUpperCase(d.getNombre())) {
											try {
												f1.setValue(d.getNuevoValor().trim().toUpperCase());
											} catch (NullPointerException e) {
												f1.setValue(d.getNuevoValor());
											}
										} else {
											try {
												f1.setValue(d.getNuevoValor().trim());
											} catch (NullPointerException e) {
												f1.setValue(d.getNuevoValor());
											}
										}

										if (cf.getUpperCase(d.getNombre())) {
											try {
												f1.setOldValue(d.getNuevoValor().toUpperCase());
											} catch (NullPointerException e) {
												f1.setOldValue(d.getNuevoValor());
											}
										} else {
											f1.setOldValue(d.getNuevoValor());
										}
										UCILogger.getInstance().info(">>>>>>>>>>Se adiciona Dependencia"+f1.getName()+" "+fAddress1[1]+" "+rec.getFields());
										
										rec.addField(f1);
									}
								}
							}
						}

					// A repeated name ends the current record, which is stored if it has fields
					// before a new one starts. It is skipped instead when the name also appears
					// among the codes in dep.
					if (rec.findFieldByName(name) != null) {
						if (dep.containsKey(name)) {
							continue;
						} else {
							if (rec.getFields().size() > 0) {
								pTable.addRecord(rec);
							}
							dep.clear();
							rec = new Record();
						}
					}
					rec.addField(f);

				}
			} else {
				// Uncoded or financial entries: criteria become top-level Detail fields. Fields
				// keep their raw name and new value, with the same rule for splitting records.
				if (general instanceof Criterio) {
					Field field = new Field(general.getNombre(), general.getValor());
					this.detail.addField(field);

				} else if (general instanceof Campo) {
					String name = general.getNombre();
					Field f = 
					new Field(general.getNombre(), ((Campo) general).getNuevoValor());
					f.setDatatype("java.lang.String");					
					if (rec.findFieldByName(name) != null) {
						if (dep.containsKey(name)) {
							continue;
						} else {
							if (rec.getFields().size() > 0) {
								pTable.addRecord(rec);
							}
							dep.clear();
							rec = new Record();
						}
					}
					rec.addField(f);

				}

			}

		}
		// Stores the last open record, which no repeated name has closed.
		if (rec.getFields().size() > 0) {
			pTable.addRecord(rec);
		}
		
	}

	/**
	 * Encrypts, in place, each block value whose name starts with "PWD". It also encrypts the new
	 * value of each Campo whose name is in the comma list read from the "origendb" property of
	 * "security". Any exception is only printed, so the message may end up partly encrypted.
	 */
	private void encryptPWD(MensajeXml xml) {
		try {
			Decrypt de = new Decrypt();

			List<String> listOrigenDB = new ArrayList<String>();
			PropertiesHandler properties = new PropertiesHandler("security");
			String origendb = properties.getValue("origendb");

			if (origendb != null) {
				String[] origen = origendb.split(",");
				for (int i = 0; i < origen.length; i++) {
					listOrigenDB.add(origen[i]);
				}
			}

			for (int i = 0; i < xml.detalle.length; i++) {
				Vector vector = xml.detalle[i];
				for (int j = 0; j < vector.size(); j++) {
					Object blq = vector.get(j);
					if (blq instanceof Bloque) {
						Bloque bloque = (Bloque) blq;
						for (Object cmp : bloque.campos) {
							if (cmp instanceof DatoGeneral) {
								DatoGeneral dg = (DatoGeneral) cmp;
								if (dg.getNombre().indexOf("PWD") == 0) {
									dg.setValor(de.encrypt(dg.getValor()));
								}
								if (cmp instanceof Campo) {
									Campo cam = (Campo) cmp;
									if (listOrigenDB.contains(cam.getNombre())) {
										cam.setNuevoValor(de.encrypt(cam.getNuevoValor()));
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Standalone run: it opens a Hibernate session for the consultable field entity and hands it
	 * to Helper, then parses a request file. It converts the message, prints the elapsed time and
	 * the Detail XML, and writes that XML to a file.
	 */
	public static void main(String[] args) {
		try {
			HbSession hb = HbSession.getInstance(
					new String[] { "com.torravio.hb.persistence.frontend.Tconsultablefieldid" });
			Helper.setSession(hb.getSession());

			String data = FileHelper.readFile("C:\\Oficina\\XMLdebug\\rq.fml");

			MensajeXml xml = ParserMensaje.parseString(data);

			StopWatch sw = new StopWatch();
			sw.start();

			Detail det = new MensajeXML2Detail(xml).toDetail();
			sw.stop();
			System.out.println(
					FormatDates.getInstance().getTimeCountFormat().format(new java.sql.Date(sw.getTime())));
			System.out.println("Esto tiene el detail:" + det.toXml());
			FileHelper.writeFile("C:\\FitBank\\log\\output.xml", det.toXml());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
