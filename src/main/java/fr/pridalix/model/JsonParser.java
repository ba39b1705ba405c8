/*
 * Turns JSON text into maps, Field lists and Nature lists with Gson, and turns maps back into
 * JSON. Configuration is read from the preference under SHARED_PREF_CONFIG or passed in as text.
 * Gson's untyped parse yields maps, lists, strings, booleans and doubles, so numbers are cast to
 * Double before use. getNatures builds each Nature's fields with getFieldFromElement and
 * serializes them again with fieldsToJson. getFieldsFromDepense builds fields from a configuration
 * array of the same shape and fills each value from a separate value map keyed by field id.
 */
package fr.pridalix.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonParser {


	/** Renvoi l'id du pays par défaut */
	public static String defaultValue(Context ctxt){
		Gson gson = new Gson();
		String configuration = Utils.getTextFromPreference(Constantes.SHARED_PREF_CONFIG, ctxt);
		Map<?, ?> map = gson.fromJson(configuration, Map.class);
		// Expects the stored configuration to be a JSON object whose defaultCountry is a string.
		return  (String) map.get("defaultCountry");
	}

	/** Renvoi les valeurs possibles d'un champ de type ENUM */
	public static HashMap<String,String> getEnumValues(String enumName,Context ctxt){
		HashMap<String, String> enumValues = new HashMap<String, String>();
		Gson gson = new Gson();
		String configuration = Utils.getTextFromPreference(Constantes.SHARED_PREF_CONFIG, ctxt);
		Map<?, ?> mapConfiguration = gson.fromJson(configuration, Map.class);
		// The entry under enumName must be an array of objects with key and value. For example,
		// [{"key":"FR","value":"France"}] gives {FR=France}, and a repeated key keeps its last
		// value.
		ArrayList<?> listEnumKeysAndValues = (ArrayList<?>)mapConfiguration.get(enumName);
		Iterator<?> itEnumKeysAndValues = listEnumKeysAndValues.iterator();
		while (itEnumKeysAndValues.hasNext()) {
			Map<?, ?> element = (Map<?, ?>)  itEnumKeysAndValues.next();
			String key = (String) element.get("key");
			String value = (String) element.get("value");
			enumValues.put(key, value);
		}
		return enumValues;

	}

	/** Renvoi a réponse du serveur a l'envoi d'une dépense (success field) */
	public static boolean getServerResponseAfterUpload(final String json){
		boolean success = false;
		try{
			Gson gson = new Gson();
			Map<?, ?> map = gson.fromJson(json, Map.class);
			// A missing or non-boolean success, or text that cannot be parsed, throws inside the
			// try, so the result stays false.
			success = (Boolean) map.get("success");

		}catch(Exception e){
			e.printStackTrace();
		}
		return success;
	}

	/** Renvoi a réponse du serveur a l'envoi d'une dépense (status field) */
	public static Integer getServerResponseAfterUploadCode(final String json){
		Integer successCode = 0;
		try{
			Gson gson = new Gson();
			Map<?, ?> mapJson = gson.fromJson(json, Map.class);
			// Gson reads every JSON number as Double, so "Status": 200 becomes 200.0 and then 200.
			// When Status is missing or the text cannot be parsed, 0 is returned.
			successCode = ( (Double) mapJson.get("Status")).intValue();

		}catch(Exception e){
			e.printStackTrace();
		}
		return successCode;
	}

	/** Renvoi les field d'une dépense : labels, valeur, type, etc*/
	public static ArrayList<Field> getFieldsFromDepense(String depValues, String depConfiguration){
		Gson gson = new Gson();
		Map<?, ?> mapValues = gson.fromJson(depValues, Map.class);
		ArrayList<Field> allFields = new ArrayList<Field>();
		//On récupère les fields de la configuration pour avoir les ID associés
		JsonElement root = new com.google.gson.JsonParser().parse(depConfiguration);
		JsonArray jArray = root.getAsJsonArray();
		Iterator<JsonElement> itFields = jArray.iterator();
		while (itFields.hasNext()) {
			JsonElement element   = itFields.next();
			Map<?, ?> field = gson.fromJson(element, Map.class);
			allFields.add(getFieldFromElement(field));
		}
		// Fields keep the configuration's order, and the value set here replaces the one read from
		// the configuration. A non-GPS id missing from the value map gives the text "null". A
		// number such as 3 gives "3.0", since Gson parses it as Double.
		for(Field f : allFields){
			String valueField = "";
			//Cas du champ GPS
			if(f.getId().equals("gpsStart") || f.getId().equals("gpsEnd")){
				// A GPS entry is an object with latitude and longitude, so
				// {"latitude":48.85,"longitude":2.35} becomes "48.85/2.35". If either coordinate
				// is null, the value stays empty. The value map must hold an object under each GPS
				// id the configuration lists.
				Map<?,?> gps = (Map<?,?>) mapValues.get(f.getId());
				String latitude =  String.valueOf(gps.get("latitude"));
				String longitude =  String.valueOf(gps.get("longitude"));
				if(!latitude.equals("null") && !longitude.equals("null")){
					valueField = new StringBuilder(latitude).append("/").append(longitude).toString();
				}
				
			}else
				valueField = String.valueOf(mapValues.get(f.getId()));
			f.setValue(valueField);
		}
		return allFields;
	}

	private static Field getFieldFromElement(Map<?,?> field){
		// Each absent key becomes the text "null" rather than null. compulsory is true only when
		// its text is "true" in any letter case, so a missing key gives false.
		String id  =  String.valueOf(field.get("id"));
		String name  =  String.valueOf(field.get("name"));
		String type  =  String.valueOf(field.get("type"));
		String source  =  String.valueOf(field.get("source"));
		boolean compulsory = Boolean.valueOf(String.valueOf(field.get("compulsory")));
		String value = String.valueOf(field.get("value"));
		return new Field(id, name, type,compulsory,value, source);
	}

	/** Récupère les objet field d'une dépense correspond à une nature */
	private static ArrayList<Field> getFieldsFromNature(ArrayList<?> fields){
		ArrayList<Field> allFields = new ArrayList<Field>();
		// On an entry that is not a map, the trace is printed and the fields read before it are
		// returned.
		try{
			Iterator<?> itFields = fields.iterator();
			while(itFields.hasNext()) {
				Map<?, ?> field = (Map<?, ?>) itFields.next();
				allFields.add(getFieldFromElement(field)); 
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return allFields;
		
	}

	/** Renvoi le formatage en JSON d'une HashMap*/
	public static <E> String  getJsonFromDepenseValues(HashMap<String, E> values) {
		Gson gson = new Gson();
		String json = gson.toJson(values);
		return json;
	}

	/** Recup les natures */
	public static  ArrayList<Nature>  getNatures(String jsonConfig){
		ArrayList<Nature> allNatures = new ArrayList<Nature>();
		try{
			Gson gson = new Gson();
			Map<?, ?> mapJson = gson.fromJson(jsonConfig, Map.class);
			// Needs a "natures" array whose entries have a numeric id; id 7 arrives as 7.0 and is
			// stored as 7. If anything fails, the natures built so far are returned.
			ArrayList<?> naturesGeneric = (ArrayList<?>) mapJson.get("natures");
			Iterator<?> itNatures = naturesGeneric.iterator();
			while(itNatures.hasNext()) {
				Map<?, ?> naturesMap = (Map<?, ?>) itNatures.next();
				Integer identifiant = ((Double)naturesMap.get("id")).intValue();
				String name = (String)naturesMap.get("name");
				String icon = (String)naturesMap.get("icon");
				ArrayList<Field> fields =  getFieldsFromNature((ArrayList<?>)naturesMap.get("fields"));
				allNatures.add(new Nature(identifiant,name,icon, fields,fieldsToJson(fields)));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return allNatures;
	}
	
	private static String fieldsToJson(ArrayList<Field> fields){
		Gson gson = new Gson();
		//On retransforme la liste d'object field en JSON
		ArrayList<HashMap> hashField = new ArrayList<HashMap>();
		// Writes id, name, type, source and compulsory but not value. Reading this JSON back
		// through getFieldFromElement therefore gives each field the value text "null", while a
		// true compulsory stays true.
		for(Field f : fields){
			HashMap<String,Object> objMap = new HashMap<String,Object>();
			objMap.put("id",f.getId());
			objMap.put("name",f.getName() );
			objMap.put("type", f.getType() );
			objMap.put("source", f.getSource()) ;
			objMap.put("compulsory", f.isCompulsory());
			hashField.add(objMap);
		}
		String fieldsString = gson.toJson(hashField);
		return fieldsString ;
	}

}
