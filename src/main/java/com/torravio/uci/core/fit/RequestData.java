/*
 * Keeps three per-thread Detail values (a working request, the original request and a prepared
 * response) behind static setters and getters. Each setter stores whatever Clonador.clonar returns
 * for its argument, and a getter returns null on a thread where its setter has not run.
 */
package com.torravio.uci.core.fit;

import com.torravio.dto.management.Detail;
import com.torravio.util.Clonador;

public class RequestData {
  /**
   * Each thread sees only the values it set itself, so calls from other threads neither read nor
   * overwrite them.
   */
  private static ThreadLocal <Detail> request = new ThreadLocal <Detail>(); 
  private static ThreadLocal <Detail> originalRequest = new ThreadLocal <Detail>();
  
  private static ThreadLocal <Detail> preparedResponse = new ThreadLocal <Detail>(); 
  
  public static void setRequest(Detail pDetail){
    RequestData.request.set(Clonador.clonar(pDetail)); 
  }
  
  public static void setOriginalRequest(Detail pDetail){
    RequestData.originalRequest.set(Clonador.clonar(pDetail));
  }
	  
  public static Detail getRequest(){
    return RequestData.request.get();
  }
  
  public static Detail getOriginalRequest(){
    return RequestData.originalRequest.get();
  }
  
  public static void setPreparedRespose(Detail pDetail){
    RequestData.preparedResponse.set(Clonador.clonar(pDetail)); 
  }
  
  public static Detail getPreparedRespose(){
    return RequestData.preparedResponse.get();
  }
}
