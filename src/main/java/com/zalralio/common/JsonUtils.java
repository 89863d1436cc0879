/*
 * Converts between Java objects and JSON in two separate ways. The Gson-based overloads turn
 * strings into beans and back, and reach org.json objects by round-tripping through a string. The
 * reflection-based methods walk the fields returned by getClassFields and match each one to a JSON
 * key by name. They convert the value with StringToBasicType or by recursing into lists, maps and
 * nested objects, and apply it through setter or getter names resolved in invokeMethod. On that
 * path, toJSON and fromBean add className and childType_ keys that toBean and fromJSON read back,
 * and allowedClass limits any named class to the field's declared generic type. Most failures are
 * appended to an optional error list instead of being thrown.
 */
package com.zalralio.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * Key that toJSON and fromBean write with the runtime class name, and that toBean reads to
	 * pick the class of list elements and map values; both sides must use the same key.
	 */
	public static final String CLASSNAME = "className";
	//========================JSONObject序列化和反序列化==================================
	public static<T> T toBean(String json,Class<T> eClass){
		// A new Gson instance is built on every call, so no configuration is shared between calls;
		// the class token fixes the result type, which suits non-generic beans.
		Gson gson = new Gson();
		return gson.fromJson(json, eClass);
	}
	/**
	 * Takes a full Type so generic targets such as a list of beans can be read, because a Class
	 * token alone loses the element type.
	 */
	public static<T> T toBean(String json,Type typeOfT){
		Gson gson = new Gson();
		return gson.fromJson(json, typeOfT);
	}
	/**
	 * Registers the deserializer only for eClass, so it decides how the top-level object is read
	 * while every other type uses Gson defaults.
	 */
	public static <E,D> E toBean(String jsonStr, Class<E> eClass, JsonDeserializer<D> deserializer) {
		Gson  mgson = null;
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(eClass, deserializer);
		//构造Gson对象
		mgson = builder.create();
		//调用fromJson方法
		return mgson.fromJson(jsonStr, eClass);
	}
	/**
	 * Uses the same registration as above, but reads the text as the given type, typically a list
	 * type whose element is eClass, so the deserializer runs once per element.
	 */
	public static <E,D> List<E> toBean(String jsonStr, Class<E> eClass, JsonDeserializer<D> deserializer,Type type) {
		Gson  mgson = null;
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(eClass, deserializer);
		//构造Gson对象
		mgson = builder.create();
		//调用fromJson方法
		return mgson.fromJson(jsonStr, type);
	}
	/**
	 * Gson serialization of any bean; for a plain string or number the output is a JSON literal,
	 * not an object.
	 */
	public static <T> String fromBean(T bean){
		Gson gson = new Gson();
		return gson.toJson(bean);
	}
	
	/**
	 * Goes through the Gson string because org.json cannot build an object from a bean directly.
	 * Returns null when the Gson text is not a JSON object, for example when bean is a String,
	 * because the JSONException is swallowed.
	 */
	public static<T> JSONObject toJSONObject(T bean){
		//首先使用Gson转换
		String jsonStr=fromBean(bean);
		JSONObject object=null;
		try {
			object=new JSONObject(jsonStr);
		} catch (JSONException e) {
		}
		return object;
	}
	/**
	 * Serializes the org.json tree to text and re-reads it with Gson, so field matching follows
	 * Gson rules rather than the setter lookup of the reflection methods.
	 */
	public static<T> T fromJSONObject(JSONObject jobj,Class<T> eClass){
		return toBean(jobj.toString(),eClass);
	}
	public static<T> T fromJSONObject(JSONObject jobj,Type typeOfT){
		return toBean(jobj.toString(),typeOfT);
	}
	
	/**
	 * Text that cannot be parsed leaves array null and yields an empty list. Each element goes
	 * through the reflection-based toBean with no error list. An element that is not a JSON object
	 * throws inside the loop and is skipped, so the result can be shorter than the array.
	 */
	public static<T> List<T> fromJSONArray(String json,Class<T> eClass){
		JSONArray array=null;
		try {
			array=new JSONArray(json);
		} catch (JSONException e) {
		
		}
		List<T> retList = new ArrayList<T>();
		if(array!=null&&array.length()>0){
			for(int i=0;i<array.length();i++){
				try {
					// The Class argument selects the toBean(JSONObject, Class, List) overload over
					// the Object one, because Class is the more specific parameter type.
					T tChild = (T) toBean(array.getJSONObject(i), eClass, null);
					if(tChild!=null){
					 retList.add(tChild);
					}
				} catch (JSONException e) {
				}
			}
			return retList;
		}else{
			return retList;
		}
	}
	/**
	 * Unlike the two-argument toJSONArray, this returns an empty array, never null, for a null or
	 * empty list.
	 */
	public static<T> JSONArray toJSONArray(List<T> elist){
		JSONArray array = new JSONArray();
		if(elist!=null&&elist.size()>0){
			for(int i=0;i<elist.size();i++){
				String tmp = fromBean(elist.get(i));
				try {
					// Elements whose Gson output is not an object fall into the catch: a String
					// abc becomes the quoted text "abc", JSONObject rejects it, and the raw
					// element is put instead.
					JSONObject eChild = new JSONObject(tmp);
					if(eChild!=null){
						array.put(eChild);
					}
				} catch (JSONException e) {
					array.put(elist.get(i));
				}
			}
			return array;
		}else{
			return array;
		}
	}
	/**
	 * 将JSONObject转换为Class对象
	 * @param source
	 * @param tgClass
	 * @param errorList
	 * @return Object
	 */
	public static Object fromJSON(JSONObject source,Class tgClass,List<String> errorList){
		//获取对应的类
		//取得所有字段
		Field[] fields=getClassFields(tgClass);
		// Reflection reader paired with toJSON: it takes list element classes from the childType_
		// key that toJSON writes. Unlike toBean, it neither skips empty or null strings nor
		// handles Map fields. tgClass needs an accessible no-argument constructor; otherwise the
		// exception message is recorded and null is returned.
		Object retTarget=null;
		try {
			retTarget=tgClass.newInstance();
			if(fields!=null&&fields.length>0){
				for(int i=0;i<fields.length;i++){
					//判断JSONObject中是否存在
					if(source.has(fields[i].getName())){
						//获取set方法字符串
						String methodName="set"+fields[i].getName().trim().substring(0, 1).toUpperCase()+fields[i].getName().trim().substring(1);
						// Primitives, wrappers, String, Date and lists are handled in place; any
						// other field type is treated as a nested object and read recursively
						// further down.
						if(isBasicType(fields[i].getType().getName())||isBasicObject(fields[i].getType().getName())||
								fields[i].getType().equals(List.class)||fields[i].getType().equals(ArrayList.class)){//普通类型
							if(!fields[i].getType().equals(List.class)&&!fields[i].getType().equals(ArrayList.class)){
								try {
									String tmp=source.getString(fields[i].getName());
									//根据不同的数据类型转换
									Object param=StringToBasicType(tmp, fields[i].getType().getName());
									invokeMethod(retTarget,methodName,new Object[]{param});
								} catch (JSONException | NumberFormatException e) {
									if(errorList!=null){
										errorList.add(e.getMessage());
									}
								}
							}else{
								JSONArray jsonArray=null;
								String childClassName="";
								//获取子元素类型
								try {
									// A list is read only when the sibling childType_ key is
									// present, e.g. field items needs childType_items; without it
									// the field stays unset and no error is recorded.
									if(source.has("childType_"+fields[i].getName())){
										childClassName=source.getString("childType_"+fields[i].getName());
										jsonArray=source.getJSONArray(fields[i].getName());
									}
								} catch (JSONException e) {
									if(errorList!=null){
										errorList.add(e.getMessage());
									}
								}
								if(jsonArray!=null&&jsonArray.length()>0){
									if(childClassName!=null&&!childClassName.trim().equals("")){
										List<String> listerror=new ArrayList<String>();
										try {
											// allowedClass rejects a childType_ name that is
											// neither the field's declared element type nor a
											// subtype, and that rejection lands in the
											// ClassNotFoundException handler.
											List mlist=fromJSONArray(jsonArray, allowedClass(childClassName, fields[i], 0), listerror);
											if(errorList!=null&&listerror.size()>0){
												errorList.addAll(listerror);
											}
											// The setter is skipped for a null or empty result, so
											// the field keeps whatever the constructor gave it.
											if(mlist!=null&&mlist.size()>0){
												invokeMethod(retTarget,methodName,new Object[]{mlist});
											}
										} catch (ClassNotFoundException e) {
											if(errorList!=null){
												errorList.add(e.getMessage());
											}
										}
									}
								}
							}
						}else{//复杂类型,递归调用
							try {
								List<String> tmpError=new ArrayList<String>();
								// Errors from the nested object go to their own list and are
								// merged afterward; a value that is not a JSON object throws
								// before the setter is called.
								Object model=fromJSON(source.getJSONObject(fields[i].getName()), fields[i].getType(), tmpError);
								invokeMethod(retTarget,methodName,new Object[]{model});
								if(errorList!=null&&tmpError.size()>0){
									errorList.addAll(tmpError);
								}
							} catch (JSONException e) {
								if(errorList!=null){
									errorList.add(e.getMessage());
								}
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			if(errorList!=null){
				errorList.add(e.getMessage());
			}
		} catch (InstantiationException e) {
			if(errorList!=null){
				errorList.add(e.getMessage());
			}
		}
		return retTarget;
	}
	
	/**
	 * Builds a HashMap from every key of source, converting each value according to valueClass.
	 * Lists use toArray with secChildClass as the element class, and maps recurse with
	 * secChildClass as their value class and no deeper hint. Other beans go through toBean, and
	 * wrappers or String go through StringToBasicType. A key whose value cannot be read or parsed
	 * is recorded and left out, so the map can have fewer entries than source.
	 */
	public static Map toMapBean(JSONObject source,Class valueClass,Class secChildClass,List<String> errorList){
		Map tmpMap=new HashMap();
		Iterator<String> keys=source.keys();
		while(keys.hasNext()){
			String key=keys.next();
			try {
				// Operator precedence makes this "neither primitive nor wrapper", or any list or
				// map class, which covers every case that needs structured JSON rather than a
				// string.
				if(!isBasicType(valueClass.getName())&&!isBasicObject(valueClass.getName())||valueClass.equals(List.class)||valueClass.equals(ArrayList.class)||valueClass.equals(Map.class)||valueClass.equals(HashMap.class)){
					if(valueClass.equals(List.class)||valueClass.equals(ArrayList.class)){
						tmpMap.put(key, toArray(source.getJSONArray(key), secChildClass, errorList));
					}else if(valueClass.equals(Map.class)||valueClass.equals(HashMap.class)){
						tmpMap.put(key, toMapBean(source.getJSONObject(key), secChildClass,null, errorList));
					}else{
						tmpMap.put(key, toBean(source.getJSONObject(key), valueClass,errorList));
					}
				}else{
					tmpMap.put(key, StringToBasicType(source.getString(key), valueClass.getName()));
				}
			} catch (JSONException | NumberFormatException e) {
				if(errorList!=null){
					errorList.add(e.getMessage());
				}
			}
		}
		return tmpMap;
	}
	
	/**
	 * 使用类本身
	 * @param source 源JSON
	 * @param thisObj 反序列化目标对象
	 * @param errorList 错误列表
	 * @return Object
	 */
	public static Object toBean(JSONObject source,Object thisObj,List<String> errorList){
		// Fills the given instance instead of creating one, so fields absent from source keep
		// their current values; thisObj must not be null because its class is read first.
		return toBean(source, thisObj.getClass(),thisObj,errorList);
	}
	/**
	 * 不使用类本身
	 * @param source
	 * @param tgClass
	 * @param errorList
	 * @return Object
	 */
	public static Object toBean(JSONObject source,Class tgClass,List<String> errorList){
		// Passes a null target so the main overload creates a tgClass instance through its
		// no-argument constructor.
		return toBean(source, tgClass, null, errorList);
	}
	/**
	 * 将JSONObject转换为Class对象(该方法适用于大部分JOSN转成对象)
	 * @param source
	 * @param tgClass
	 * @param thisObj 要返回的对象 可以为空 如果为空则会新建
	 * @param errorList
	 * @return Object
	 */
	public static Object toBean(JSONObject source,Class tgClass,Object thisObj,List<String> errorList){
		//获取对应的类
		//取得所有字段
		Field[] fields=getClassFields(tgClass);
		// Main reflection reader, paired with fromBean and toJSON. It fills thisObj or a new
		// tgClass instance field by field, skipping absent keys and values that are empty or the
		// text null. It supports primitives, wrappers, String, Date, lists, maps and nested beans.
		// Element classes come from a className key in the JSON, checked by allowedClass, or else
		// from the field's generic type.
		Object retTarget=null;
		try {
			if(thisObj!=null){
				retTarget=thisObj;
			}else{
				retTarget=tgClass.newInstance();
			}
			if(fields!=null&&fields.length>0){
				for(int i=0;i<fields.length;i++){
					//判断JSONObject中是否存在
					if(source.has(fields[i].getName())){
						//判断是否为NULL
						try {//如果为空 则跳出
							// Skipping empty and null text keeps a JSON null from reaching
							// StringToBasicType or a setter; if getString itself fails, the error
							// is recorded but the field is still processed below.
							if(TextUtils.isEmpty(source.getString(fields[i].getName()))){
								continue;
							}
							if("null".equalsIgnoreCase(source.getString(fields[i].getName()))){
								continue;
							}
						} catch (JSONException e1) {
							if(errorList!=null){
								errorList.add(e1.getMessage());
							}
						}
						//获取set方法字符串
						String methodName="set"+fields[i].getName().trim().substring(0, 1).toUpperCase()+fields[i].getName().trim().substring(1);
						if(isBasicType(fields[i].getType().getName())||isBasicObject(fields[i].getType().getName())||
								fields[i].getType().equals(List.class)||fields[i].getType().equals(ArrayList.class)||
								fields[i].getType().equals(Map.class)||fields[i].getType().equals(HashMap.class)){//普通类型
							//如果当前不是列表
							if(!fields[i].getType().equals(List.class)&&!fields[i].getType().equals(ArrayList.class)){
								//如果是字典
								if(fields[i].getType().equals(Map.class)||fields[i].getType().equals(HashMap.class)){
									JSONObject jsonObj=null;
									try {
										jsonObj = source.getJSONObject(fields[i].getName());
									} catch (JSONException e) {
										if(errorList!=null){
											errorList.add(e.getMessage());
										}
										continue;
									}
									Class ptz=null;
									String childClassName;
									// The value class comes from className inside the map object
									// when it is present, and otherwise from the field's second
									// generic argument, e.g. Map<String, Foo> gives Foo.
									if(jsonObj.has(CLASSNAME)){//判断是否有JSON中是否有CLASSNAME
										childClassName = jsonObj.getString(CLASSNAME);
										try {//如果有通过jsonObj获取CLASSNAME
											ptz = allowedClass(childClassName, fields[i], 1);
										} catch (ClassNotFoundException e) {
										}
									}else{//如果没有获取属性的泛型
										 // This cast assumes the field declares its generic
										 // arguments; index 1 is the value type of the map.
										 ParameterizedType pt = (ParameterizedType) fields[i].getGenericType(); //拿到该属性的泛型
										 Type fType = pt.getActualTypeArguments()[1];
										 String fTypeString = fType.toString();
										 //如果泛型为列表
										if(fTypeString.contains(List.class.toString().replace("interface", "").trim())||fTypeString.contains(ArrayList.class.toString().replace("interface", "").trim())){
											childClassName = "List";
										}else{//如果不为列表获取普通泛型
											ptz = (Class)pt.getActualTypeArguments()[1];
											childClassName = ptz.getName();
										}
									}
									Map tmpMap = new HashMap();
									Iterator<String> keys = jsonObj.keys();
									while(keys.hasNext()){
										String key=keys.next();
										// In list mode every value must be a JSONArray whose first
										// element carries className; a missing key or a non-array
										// value throws JSONException. The outer handler catches
										// it, which ends the whole field loop and keeps only the
										// fields set so far.
										if(childClassName.equals("List")){//如果泛型为列表
											//得到JSONArray
											JSONArray jArray = jsonObj.getJSONArray(key);
											//通过JSONArray获取列表中元素的泛型并转换
											String pString = jArray.getJSONObject(0).getString(CLASSNAME);
											try {
												ptz = allowedClass(pString, fields[i], 1);
											} catch (ClassNotFoundException e) {
												e.printStackTrace();
											}
											// ptz is reassigned for every key, so each key's list
											// uses the class named by its own first element.
											tmpMap.put(key, toArray(jArray, ptz,null));
										}else if(isBasicObject(childClassName)||isBasicType(childClassName)){
											tmpMap.put(key, StringToBasicType(jsonObj.getString(key), childClassName));
										}else{
											JSONObject jsonTmp=jsonObj.getJSONObject(key);
											// For bean values, a className inside each value
											// overrides the class found earlier, so one map may
											// hold different allowed subtypes under different
											// keys.
											if(!isBasicObject(childClassName)&&!isBasicType(childClassName)){//如果是自定义类型则重置childClassName(如果是Map传进来的CLASSNAME是类名而非真实名)
												if(jsonTmp.has(CLASSNAME)){
													childClassName = jsonTmp.getString(CLASSNAME);
													try {
														ptz = allowedClass(childClassName, fields[i], 1);
													} catch (ClassNotFoundException e) {
													}
												}
											}
											tmpMap.put(key, toBean(jsonTmp, ptz,null));
										}
									}
									// The setter runs only for a non-empty map; an empty JSON
									// object leaves the field untouched.
									if(tmpMap!=null&&!tmpMap.isEmpty()){
										invokeMethod(retTarget, methodName, new Object[]{tmpMap});
									}
								}else{
									try {
										String tmp=source.getString(fields[i].getName());
										//根据不同的数据类型转换
										Object param=StringToBasicType(tmp, fields[i].getType().getName());
										invokeMethod(retTarget,methodName,new Object[]{param});
									} catch (JSONException | NumberFormatException e) {
										if(errorList!=null){
											errorList.add(e.getMessage());
										}
									}
								}
							}else{//如果为列表
								JSONArray jsonArray=null;
								//获取子元素类型
								try {
										jsonArray=source.getJSONArray(fields[i].getName());
								} catch (JSONException e) {
									if(errorList!=null){
										errorList.add(e.getMessage());
									}
								}
								// An empty array is ignored instead of setting an empty list.
								if(jsonArray!=null&&jsonArray.length()>0){//如果childClassName为基础类型,需要特殊处理
									List<String> listerror=new ArrayList<String>();
									String childClassName="";
									// The test looks at the whole array text: any brace means
									// object elements, so ["a","b"] and [1,2] both take the String
									// path, where toArray copies the raw values without
									// conversion.
									if(!jsonArray.toString().contains("{")){//如果不包含{则为String
										childClassName="java.lang.String";
									}else{
										try {
											if(jsonArray.getJSONObject(0).has(CLASSNAME)){
												// The first element's className decides the class of
												// every element, after allowedClass checks it
												// against the declared element type at generic index
												// 0.
												childClassName = allowedClass(jsonArray.getJSONObject(0).getString(CLASSNAME), fields[i], 0).getName();
											}else{
												ParameterizedType pt = (ParameterizedType) fields[i].getGenericType(); //拿到该属性的泛型
									            Class ptz = (Class)pt.getActualTypeArguments()[0];
									            childClassName = ptz.getName();
											}
										} catch (JSONException | ClassNotFoundException e) {
											if(errorList!=null){
												errorList.add(e.getMessage());
											}
										}
									}
									if(childClassName!=null&&!childClassName.equals("")){
										try {
											// toArray converts each object element with toBean and
											// collects per-element errors in listerror, which are
											// merged into errorList only if errorList was given.
											List mlist=toArray(jsonArray, Class.forName(childClassName), listerror);
											if(errorList!=null&&listerror.size()>0){
												errorList.addAll(listerror);
											}
											if(mlist!=null&&mlist.size()>0){
												invokeMethod(retTarget,methodName,new Object[]{mlist});
											}
										} catch (ClassNotFoundException e) {
											if(errorList!=null){
												errorList.add(e.getMessage());
											}
										}
									}
								}
							}
						}else{//复杂类型,递归调用
							
							try {
								List<String> tmpError=new ArrayList<String>();
								// A nested bean is always created fresh from the field type; any
								// existing value on the target is not reused.
								Object model=toBean(source.getJSONObject(fields[i].getName()), fields[i].getType(),null,tmpError);
								invokeMethod(retTarget,methodName,new Object[]{model});
								if(errorList!=null&&tmpError.size()>0){
									errorList.addAll(tmpError);
								}
							} catch (JSONException e) {
								if(errorList!=null){
									errorList.add(e.getMessage());
								}
							}
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			if(errorList!=null){
				errorList.add(e.getMessage());
			}
		} catch (InstantiationException e) {
			if(errorList!=null){
				errorList.add(e.getMessage());
			}
		} catch (JSONException | NumberFormatException e) {
			// Only exceptions that escape the inner handlers reach here, mainly from the map
			// branch; they are printed, not added to errorList, and the partly filled object is
			// still returned.
			e.printStackTrace();
		}
		return retTarget;
	}
	/**
	 * 将对象转换为JSONObject
	 * @param source 要被转换的对象
	 * @param errorList 错误列表
	 * @return JSONObject
	 */
	public static<T> JSONObject toJSON(T source,List<String> errorList){
		// Writer paired with fromJSON. It reads each field through a get-prefixed getter, so
		// fields with only an is-prefixed getter or no public getter are left out, as are null
		// values. Dates become epoch milliseconds, and lists become arrays plus a childType_ key
		// naming the first element's runtime class. Other objects, including maps, recurse, and
		// className is always added last.
		JSONObject target=new JSONObject();
		//首先获取同名字段
		Field[] fields=getClassFields(source.getClass());
		if(fields!=null&&fields.length>0){
			for(int i=0;i<fields.length;i++){
				String methodName="get"+fields[i].getName().trim().substring(0, 1).toUpperCase()+fields[i].getName().trim().substring(1);
				Object childValue=invokeMethod(source,methodName,null);
				if(childValue!=null){
					if(isBasicType(fields[i].getType().getName())||isBasicObject(fields[i].getType().getName())||
							fields[i].getType().equals(List.class)||fields[i].getType().equals(ArrayList.class)){
						//如果为简单的数据类型和链表则进行转换
						//普通类型
						if(!fields[i].getType().equals(List.class)&&!fields[i].getType().equals(ArrayList.class)){
							try {
								// A Date is written as its millisecond time, e.g. new Date(1500)
								// becomes 1500, which StringToBasicType turns back into a Date
								// because the text is numeric.
								target.put(fields[i].getName().trim(), childValue instanceof Date ? ((Date) childValue).getTime() : childValue);
							} catch (JSONException e) {
								if(errorList!=null){
									errorList.add(e.getMessage());
								}
							}
						}else{
							List mlist=(List) childValue;
							if(mlist!=null&&mlist.size()>0){
								List<String> listerror=new ArrayList<String>();
								JSONArray jsonarray=toJSONArray(mlist,listerror);
								if(errorList!=null&&listerror.size()>0){
									errorList.addAll(listerror);
								}
								if(jsonarray!=null&&jsonarray.length()>0){
									try {
										target.put(fields[i].getName().trim(), jsonarray);
										// Only the first element's class is recorded, so a list
										// with mixed element classes is read back as if every
										// element had that class.
										target.put("childType_"+fields[i].getName().trim(), mlist.get(0).getClass().getName());
									} catch (JSONException e) {
										if(errorList!=null){
											errorList.add(e.getMessage());
										}
									}
								}
							}
						}
					}else{//如果是复杂的类型则递归调用
						List<String> childError=new ArrayList<String>();
						// Child errors are gathered separately and merged; the nested JSON gets
						// its own className key from the recursive call.
						JSONObject tmpJson=toJSON(childValue,childError);
						if(errorList!=null&&childError.size()>0){
							errorList.addAll(childError);
						}
						try {
							target.put(fields[i].getName().trim(), tmpJson);
						} catch (JSONException e) {
							if(errorList!=null){
								errorList.add(e.getMessage());
							}
						}
					}
				}
			}
		}
		if(target!=null){
			try {
				target.put(CLASSNAME, source.getClass().getName());
			} catch (JSONException e) {
			}
		}
		return target;
	}
	/**
	 * 将对象转换为JSONObject
	 * @param source 要被转换的对象
	 * @param errorList 错误列表
	 * @return JSONObject
	 */
	public static<T> JSONObject fromBean(T source,List<String> errorList){
		// Writer paired with toBean. Unlike toJSON, it writes className only when the class itself
		// has a field named className, and it writes no childType_ keys. It copies Map fields into
		// a JSON object keyed by String.valueOf of each key and converts list elements with
		// fromArray. Getter lookup, null skipping and Date handling follow the same rules as
		// toJSON.
		JSONObject target=new JSONObject();
		//首先获取同名字段
		Field[] fields=getClassFields(source.getClass());
		if(fields!=null&&fields.length>0){
			for(int i=0;i<fields.length;i++){
				// The field's own value is ignored; the runtime class name is written under the
				// key instead.
				if(fields[i].getName().trim().equals(CLASSNAME)){
					if(target!=null){
						try {
							target.put(CLASSNAME, source.getClass().getName());
						} catch (JSONException e) {
							if(errorList!=null){
								errorList.add(e.getMessage());
							}
						}
					}
				}else{
					String methodName="get"+fields[i].getName().trim().substring(0, 1).toUpperCase()+fields[i].getName().trim().substring(1);
					Object childValue=invokeMethod(source,methodName,null);
					if(childValue!=null){
						if(isBasicType(fields[i].getType().getName())||isBasicObject(fields[i].getType().getName())||
								fields[i].getType().equals(List.class)||fields[i].getType().equals(ArrayList.class)||
								fields[i].getType().equals(Map.class)||fields[i].getType().equals(HashMap.class)){
							//如果为简单的数据类型和链表则进行转换
							//普通类型
							if(!fields[i].getType().equals(List.class)&&!fields[i].getType().equals(ArrayList.class)){
								if (fields[i].getType().equals(Map.class)||fields[i].getType().equals(HashMap.class)) {
									Map mMap=(Map) childValue;
									if(mMap!=null&&mMap.size()>0){
										JSONObject mapJSON=new JSONObject();
										// Keys are copied into an array so that index k follows
										// keySet order; values are put as they are, without
										// converting beans or dates inside the map.
										Object[] key=mMap.keySet().toArray();
										for(int k=0;k<mMap.size();k++){
											try {
												mapJSON.put(String.valueOf(key[k]), mMap.get(key[k]));
											} catch (JSONException e1) {
												if(errorList!=null){
													errorList.add(e1.getMessage());
												}
											}
										}
										try {
											target.put(fields[i].getName().trim(), mapJSON);
										} catch (JSONException e) {
											if(errorList!=null){
												errorList.add(e.getMessage());
											}
										}
									}
								}else{
									try {
										target.put(fields[i].getName().trim(), childValue instanceof Date ? ((Date) childValue).getTime() : childValue);
									} catch (JSONException e) {
										if(errorList!=null){
											errorList.add(e.getMessage());
										}
									}
								}
							}else{
								List mlist=(List) childValue;
								if(mlist!=null&&mlist.size()>0){
									List<String> listerror=new ArrayList<String>();
									// fromArray returns null when every element is null, and the
									// check below then leaves the key out.
									JSONArray jsonarray=fromArray(mlist,listerror);
									if(errorList!=null&&listerror.size()>0){
										errorList.addAll(listerror);
									}
									if(jsonarray!=null&&jsonarray.length()>0){
										try {
											target.put(fields[i].getName().trim(), jsonarray);
										} catch (JSONException e) {
											if(errorList!=null){
												errorList.add(e.getMessage());
											}
										}
									}
								}
							}
						}else{
							//复杂类型,调用子对象
							List<String> childError=new ArrayList<String>();
							JSONObject tmpJson=fromBean(childValue,childError);
							if(errorList!=null&&childError.size()>0){
								errorList.addAll(childError);
							}
							try {
								target.put(fields[i].getName().trim(), tmpJson);
							} catch (JSONException e) {
								if(errorList!=null){
									errorList.add(e.getMessage());
								}
							}
						}
					}
				}
			}
			return target;
		}else{
			return target;
		}
	}
	
	//====================================公共方法===================================
	/**
	 * 判断是否为基本类型
	 * @param decType 类型名称字符串
	 * @return 是否
	 */
	public static boolean isBasicType(String decType){
		// Matches primitive type names as Class.getName reports them, plus the name decimal;
		// surrounding spaces are ignored and null gives false.
		boolean isSuccess=false;
		if(decType!=null&&decType.trim().equals("long")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("int")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("short")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("decimal")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("double")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("float")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("boolean")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("char")){
			isSuccess=true;
		}
		return isSuccess;
	}
	
	/**
	 * Treats wrapper classes, String and Date as simple values, matched by fully qualified name;
	 * other Number types such as BigDecimal are not listed, so callers handle them as nested
	 * beans.
	 */
	public static boolean isBasicObject(String decType){
		boolean isSuccess=false;
		if(decType!=null&&decType.trim().equals("java.lang.Long")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.Integer")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.Short")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.Double")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.Float")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.Boolean")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.Character")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.lang.String")){
			isSuccess=true;
		}else if(decType!=null&&decType.trim().equals("java.util.Date")){
			isSuccess=true;
		}
		return isSuccess;
	}

	/**
	 * Maps a wrapper name to its primitive class so invokeMethod can find setters declared with
	 * primitive parameters, e.g. java.lang.Integer gives int.class; String and Date map to
	 * themselves and any other name gives null.
	 */
	public static Class getBasicType(String decType){
		return decType != null && decType.trim().equals("java.lang.Long") ? long.class
				: decType != null && decType.trim().equals("java.lang.Integer") ? int.class
				: decType != null && decType.trim().equals("java.lang.Short") ? short.class
				: decType != null && decType.trim().equals("java.lang.Double") ? double.class
				: decType != null && decType.trim().equals("java.lang.Float") ? float.class
				: decType != null && decType.trim().equals("java.lang.Boolean") ? boolean.class
				: decType != null && decType.trim().equals("java.lang.Character") ? char.class
				: decType != null && decType.trim().equals("java.lang.String") ? String.class
				: decType != null && decType.trim().equals("java.util.Date") ? Date.class
				: null;
	}

	/**
	 * Converts the text form of a JSON value to the type named by typeClass. A null source, or the
	 * text null in any letter case, gives null. Numeric parsing throws NumberFormatException on
	 * bad input, which callers catch. Names not listed, such as java.lang.String, return source
	 * unchanged.
	 */
	public static Object StringToBasicType(String source,String typeClass){
		Object o=null;
		if(source==null||source.toLowerCase().equals("null")){
			o=null;
		}else if(typeClass!=null&&typeClass.trim().equals("long")){
			o=Long.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("int")){
			o=Integer.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("short")){
			o=Short.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("double")){
			o=Double.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("float")){
			o=Float.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("boolean")){
			o=Boolean.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("java.lang.Long")){
			o=Long.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("java.lang.Integer")){
			o=Integer.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("java.lang.Short")){
			o=Short.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("java.lang.Double")){
			o=Double.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("java.lang.Float")){
			o=Float.valueOf(source);
		}else if(typeClass!=null&&typeClass.trim().equals("java.lang.Boolean")){
			o=Boolean.valueOf(source);
		}else if(typeClass!=null&&(typeClass.trim().equals("char")||typeClass.trim().equals("java.lang.Character"))){
			// Only the first character is kept, e.g. "xy" gives 'x'.
			o=source.charAt(0);
		}else if(typeClass!=null&&typeClass.trim().equals("java.util.Date")){
			// Text accepted by FormatUtils.isNumber or isMinusNumber is read through Long.valueOf
			// as epoch milliseconds, which matches what toJSON writes; other text is parsed with
			// the pattern below, and a parse failure leaves null.
			if (FormatUtils.isNumber(source)||FormatUtils.isMinusNumber(source)){
				o = new Date(Long.valueOf(source));
			}else{
				try {
					o =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(source);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}else{
			o=source;
		}
		return o;
	}
	/**
	 * 根据方法名称以及参数执行方法
	 * @param owner 所属对象
	 * @param methodName 方法名称
	 * @param params 参数列表,可为空
	 * @return  所执行方法的返回值,void方法请勿使用
	 */
	public static Object invokeMethod(Object owner,String methodName,Object[] params){
		// Finds a public method by name and by the runtime classes of params, then invokes it. If
		// the exact match fails, it retries once with one substitution: ArrayList arguments as
		// List, else HashMap as Map, else wrappers as primitives. For example, an Integer argument
		// for setAge(int) fails the first lookup and succeeds with int.class. When no method is
		// found or the call throws, null is returned, so callers cannot tell a missing method from
		// one that returned null.
		Class ownerClass=owner.getClass();
		//1.将object转换为class类型
		Object rtnValue=null;
		Class[] argClass=null;
		Class[] argList=null;
		Class[] argMap = null;
		Class[] basicList=null;
		Boolean isList=false;
		Boolean isBasic=false;
		Boolean isMap = false;
		if(params!=null){
			argClass=new Class[params.length];
			argList=new Class[params.length];
			basicList=new Class[params.length];
			argMap = new Class[params.length];
			for(int i=0;i<params.length;i++){
				// A null argument leaves its slot null in every class array.
				if(params[i]!=null){
					//自动转换类型有可能出现问题,此处需要比较参数以及参数所属的类型,若片段参数类型为List,则使用接口List.class
					argClass[i]=params[i].getClass();
					if(params[i].getClass().getName().equals("java.util.ArrayList")){//如果是单纯的列表需要特殊转换
						argList[i]=List.class;
						isList=true;
					}else if (params[i].getClass().getName().equals("java.util.HashMap")) {
						argMap[i] = Map.class;
						isMap = true;
					}else{
						argList[i]=params[i].getClass();
						if(isBasicObject(params[i].getClass().getName())){
							basicList[i]=getBasicType(params[i].getClass().getName());
							isBasic=true;
						}
					}
				}
			}
		}
		//2.根据方法名称以及参数列表获取对应的方法对象
		try {
			Method method=null;
			try{//因为如果不能确定一个方法,可能会导致意外,因此需要对其进行异常捕获处理
				// A null params array makes argClass null, which getMethod treats as no
				// parameters; getters are looked up this way.
				method=ownerClass.getMethod(methodName, argClass);
			}catch(NoSuchMethodException e){//当第一次匹配不成功之后按接口或基本类型再尝试一次,仍不成功则不执行
				// Only one fallback is tried, chosen in the order list, map, basic; in the List
				// retry, wrapper arguments keep their wrapper class.
				if(isList){
					try{
						method=ownerClass.getMethod(methodName,argList);
					}catch(NoSuchMethodException e1){
						method=null;
					}
				}else if (isMap) {
					try {
						method=ownerClass.getMethod(methodName,argMap);
					} catch (NoSuchMethodException e2) {
						method=null;
					}
				}else if(isBasic){
					try{
						method=ownerClass.getMethod(methodName,basicList);
					}catch(NoSuchMethodException e1){
						method=null;
					}
				}
			}
			if(method!=null){
				//前者为要操作的对象,后者为参数
				rtnValue=method.invoke(owner, params);
			}
		} catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
		}
		return rtnValue;
	}
	/**
	 * 取得JSON中类名对应的类,只接受字段声明的泛型类型或其子类
	 * @param className JSON中的类名
	 * @param field 所属字段
	 * @param index 泛型参数的位置(列表为0,字典的值为1)
	 * @return 类
	 */
	public static Class allowedClass(String className,Field field,int index) throws ClassNotFoundException{
		// Resolves a class name taken from the JSON only if it fits the field's declared generic
		// argument at index, 0 for list elements and 1 for map values. A nested parameterized
		// argument is unwrapped once, so Map<String, List<Item>> checks against Item. The class is
		// loaded without running its static initializer. A name that is neither the declared class
		// nor a subclass, or a field with no usable generic type, is reported as
		// ClassNotFoundException.
		Type declared=null;
		if(field.getGenericType() instanceof ParameterizedType){
			declared=((ParameterizedType) field.getGenericType()).getActualTypeArguments()[index];
		}
		if(declared instanceof ParameterizedType){//字典的值为列表时取列表元素的类型
			declared=((ParameterizedType) declared).getActualTypeArguments()[0];
		}
		Class target=Class.forName(className, false, JsonUtils.class.getClassLoader());
		if(!(declared instanceof Class)||!((Class) declared).isAssignableFrom(target)){
			throw new ClassNotFoundException(className);
		}
		return target;
	}
	/**
	 * 取得类型对应的字段列表,若父类也是类,则继续寻找父类
	 * @param targetClass 所对应的类
	 * @return 字段列表
	 */
	public static Field[] getClassFields(Class targetClass){
		// Collects the declared fields of targetClass, private and static ones included, then
		// those of each superclass up to but not including Object. Own fields come first, e.g. B
		// extends A gives B's fields followed by A's. A null class gives null, which callers treat
		// as no fields.
		if(targetClass==null){
			return null;
		}
		Field[] fields=targetClass.getDeclaredFields();//getFields只能取得公有接口,除去那些公有接口是继承的之外,公有的字段是极少的,因此需要取得私有接口(但是不能从父类中取得)
		//如果是复杂数据类型则继续往下递归（到基础object为止）
		if(!isBasicObject(targetClass.getName())&&!isBasicObject(targetClass.getName())&&
				(targetClass.getSuperclass()!=Object.class)){ //判断是否有父类
			Field[] superField=getClassFields(targetClass.getSuperclass());//递归取得
			if(superField!=null&&superField.length>0){
				//合并递归的类属性与原有类属性
				Field[] finalField=new Field[fields.length+superField.length];
				for(int i=0;i<fields.length;i++){
					finalField[i]=fields[i];
				}
				for(int j=0;j<superField.length;j++){
					finalField[fields.length+j]=superField[j];
				}
				fields=finalField;
			}
		}
		return fields;
	}
	/**
	 * 将JSONArray转换为列表形式
	 * @param source 原JSONArray
	 * @param childClass 转换后目标列表类型
	 * @param errors 错误集合
	 * @return 目标类型集合
	 */
	public static List fromJSONArray(JSONArray source,Class childClass,List<String> errors){
		// Element converter used by fromJSON: for wrapper, String or Date element classes each raw
		// value is added as it is, and other classes go through fromJSON. Returns null rather than
		// an empty list for a null or empty array, or when no element converts. An element that is
		// not an object is recorded and skipped.
		List retList=null;
		if(source!=null&&source.length()>0){
			for(int i=0;i<source.length();i++){
				try {
					List<String> itemErr=new ArrayList<String>();
					if(isBasicObject(childClass.getName())){//基本对象的数组,加入即可
						if(retList==null){
							retList=new ArrayList<Object>();
						}
						retList.add(source.get(i));
					}else{
						Object item=fromJSON(source.getJSONObject(i),childClass,itemErr);
						if(item!=null){
							if(retList==null){
								retList=new ArrayList<Object>();
							}
							retList.add(item);
						}
					}
					if(errors!=null&&itemErr.size()>0){
						errors.addAll(itemErr);
					}
				} catch (JSONException e) {
					if(errors!=null){
						errors.add(e.getMessage());
					}
				}
			}
			return retList;
		}else{
			return retList;
		}
	}
	/**
	 * Works like fromJSONArray but converts object elements with toBean, so it applies the empty
	 * or null skipping and the className hints; toBean and toMapBean use it to read lists.
	 */
	public static List toArray(JSONArray source,Class childClass,List<String> errors){
		List retList=null;
		if(source!=null&&source.length()>0){
			for(int i=0;i<source.length();i++){
				try {
					List<String> itemErr=new ArrayList<String>();
					if(isBasicObject(childClass.getName())){//基本对象的数组,加入即可
						if(retList==null){
							retList=new ArrayList<Object>();
						}
						retList.add(source.get(i));
					}else{
						Object item=toBean(source.getJSONObject(i),childClass,null,itemErr);
						if(item!=null){
							if(retList==null){
								retList=new ArrayList<Object>();
							}
							retList.add(item);
						}
					}
					if(errors!=null&&itemErr.size()>0){
						errors.addAll(itemErr);
					}
				} catch (JSONException e) {
					if(errors!=null){
						errors.add(e.getMessage());
					}
				}
			}
			return retList;
		}else{
			return retList;
		}
	}

	/**
	 * 将对象转换为JSONArray
	 * @param source 原对象
	 * @param errors 错误集合
	 * @return 转换后JSONArray
	 */
	public static JSONArray toJSONArray(List source,List<String> errors){
		// Returns null, not an empty array, when the list is null, empty or all null. Null
		// elements are skipped, simple values are put directly, and anything else goes through
		// toJSON, so each element carries its className.
		JSONArray target=null;
		if(source!=null&&source.size()>0){
			for(int i=0;i<source.size();i++){
				List<String> itemErr=new ArrayList<String>();
				if(source.get(i)!=null){
					if(isBasicObject(source.get(i).getClass().getName())){//基本对象的数组,加入即可
						if(target==null){
							target=new JSONArray();
						}
						target.put(source.get(i));
					}else{
						JSONObject item=toJSON(source.get(i),itemErr);
						if(item!=null){
							if(target==null){
								target=new JSONArray();
							}
							target.put(item);
						}
					}
				}
				if(errors!=null&&itemErr.size()>0){
					errors.addAll(itemErr);
				}
			}
			return target;
		}else{
			return target;
		}
	}
	/**
	 * Counterpart of toJSONArray for fromBean, with the same null and empty rules; elements are
	 * written with fromBean, so they get no childType_ keys and no className unless the element
	 * class has a className field.
	 */
	public static JSONArray fromArray(List source,List<String> errors){
		JSONArray target=null;
		if(source!=null&&source.size()>0){
			for(int i=0;i<source.size();i++){
				List<String> itemErr=new ArrayList<String>();
				if(source.get(i)!=null){
					if(isBasicObject(source.get(i).getClass().getName())){//基本对象的数组,加入即可
						if(target==null){
							target=new JSONArray();
						}
						target.put(source.get(i));
					}else{
						JSONObject item=fromBean(source.get(i),itemErr);
						if(item!=null){
							if(target==null){
								target=new JSONArray();
							}
							target.put(item);
						}
					}
				}
				if(errors!=null&&itemErr.size()>0){
					errors.addAll(itemErr);
				}
			}
			return target;
		}else{
			return target;
		}
	}
	//====================================静态方法===================================
	/**
	 * 将字符串转换为JSONObject,若失败,则返回NULL
	 * @param source 原对象
	 * @return 转换后JSONObject,若失败,则返回NULL
	 */
	public static JSONObject StringToJSONObject(String source){
		// Returns null for text that is not a JSON object, so callers must check the result before
		// use.
		JSONObject rtnJson=null;
		try {
			rtnJson=new JSONObject(source);
		} catch (JSONException e) {
		}
		return rtnJson;
	}
	/**
	 * 将字符串转换为JSONArray,若失败,则返回NULL
	 * @param source 原对象
	 * @return 转换后JSONArray,若失败,则返回NULL
	 */
	public static JSONArray StringToJSONArray(String source){
		// Same as above for arrays: any parse failure gives null.
		JSONArray rtnJson=null;
		try {
			rtnJson=new JSONArray(source);
		} catch (JSONException e) {
		}
		return rtnJson;
	}	
}
