/*
 * Gathers every Spring bean implementing IEsHighLevelSearchService once injection completes, and
 * lets callers fetch one by the fully qualified name of its runtime class.
 */
package com.garneno.bridge.es.manage;

import com.garneno.bridge.es.base.IEsHighLevelSearchService;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;

/**
 * @Decription 获取spring上下文包含接口IEsHighLevelSearchService的实例
 */
public class EsHighLevelServiceHolder implements InitializingBean {
	//key用实例的className进行存储
	private  Map<String, IEsHighLevelSearchService> handlerMap = new HashMap<>();
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * The argument must be the instance's fully qualified class name, such as com.x.FooService,
	 * because that is the map key, not the Spring bean name; returns null when nothing was
	 * registered or the name is unknown.
	 */
	public  IEsHighLevelSearchService getSearchService(String beanName){
		if(MapUtils.isNotEmpty(handlerMap)){
			return handlerMap.get(beanName);
		}
		return null;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		Map<String, IEsHighLevelSearchService> beanMap = applicationContext.getBeansOfType(IEsHighLevelSearchService.class);
		if(null != beanMap && !beanMap.isEmpty()){
			for(Map.Entry<String, IEsHighLevelSearchService> entry : beanMap.entrySet()){
				// Beans sharing a class collapse into one entry, and the last one visited
				// overwrites the others.
				handlerMap.put(entry.getValue().getClass().getName(), entry.getValue());
			}
		}
	}
}
