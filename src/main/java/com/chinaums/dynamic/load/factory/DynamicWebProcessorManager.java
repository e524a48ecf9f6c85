/*
 * Singleton that loads processor classes named in the assets file dynamic_processor.properties
 * into two maps keyed by processor type, and exposes each map through its own lookup object. init
 * reads the comma-separated class lists under the keys processor and remoteWebProcessor,
 * instantiates each class reflectively, and stores it under its getType value. Lookups before
 * init, or for an unknown type, return null. Both maps are concurrent, so lookups may run on other
 * threads, though one made while init is clearing and refilling a map can miss.
 */
package com.chinaums.dynamic.load.factory;

import android.annotation.SuppressLint;
import android.content.Context;

import com.chinaums.dynamic.load.process.IDynamicProcessor;
import com.chinaums.dynamic.manager.IDynamicManager;
import com.chinaums.dynamic.util.Common;
import com.chinaums.dynamic.util.MyDynBizLog;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源包Web资源处理器管理器
 * 
 */
@SuppressLint("UseSparseArrays")
public class DynamicWebProcessorManager implements IDynamicManager{

	private static final String LOCAL_PROCESSOR_KEY = "processor";
	private static final String REMOTE_PROCESSOR_KEY = "remoteWebProcessor";
	private static final String DYNAMIC_PROCESSOR_PROPERTIES_NAME = "dynamic_processor.properties";

	private static final DynamicWebProcessorManager instance = new DynamicWebProcessorManager();
	
	private final Map<Integer, IDynamicProcessor> processorMap = new ConcurrentHashMap<Integer, IDynamicProcessor>();
	private final Map<Integer, IDynamicProcessor> remoteWebProcessor = new ConcurrentHashMap<Integer, IDynamicProcessor>();
	
	private IDynamicWebProcessor localDynamicWebProcessor = new LocalDynamicWebProcessor();
	private IDynamicWebProcessor remoteWebDynamicWebProcessor = new RemoteWebDynamicWebProcessor();
	
	private DynamicWebProcessorManager(){

	}
	
	@Override
	public void init(Context context){
		// Clearing first makes a repeated init replace the previous configuration rather than
		// merge with it.
		processorMap.clear();
		remoteWebProcessor.clear();
		processorMap.putAll(getProcessores(context, LOCAL_PROCESSOR_KEY));
		remoteWebProcessor.putAll(getProcessores(context, REMOTE_PROCESSOR_KEY));
	}
	
	private Map<Integer, IDynamicProcessor> getProcessores(Context context, String key){
		Map<Integer, IDynamicProcessor> processorMap = new ConcurrentHashMap<Integer, IDynamicProcessor>();
		try {
			String [] classes = getProcessorClasses(context, key);
			if(classes != null){
				for (int i = 0; i < classes.length; i++) {
					String clazz = classes[i];
					try {
						IDynamicProcessor processor = getDynamicProcessor(clazz);
						// A later class reporting the same type overwrites an earlier one, so the
						// last listed wins.
						processorMap.put(processor.getType(), processor);
					} catch (Exception e) {
						// One bad class name is logged and skipped so that the remaining classes
						// still load.
						MyDynBizLog.e("实例化失败了", e);
					}
				}
			}
		} catch (Exception e) {
			// A missing or unreadable properties file is logged and yields an empty map.
			MyDynBizLog.e("", e);
		}
		return processorMap;
	}
	
	private IDynamicProcessor getDynamicProcessor(String clazz) throws Exception{
		// Needs a public no-argument constructor; a class that is not an IDynamicProcessor fails
		// the cast, and the caller catches that failure.
		IDynamicProcessor dynamicProcessor = (IDynamicProcessor) Class.forName(clazz).newInstance();
		return dynamicProcessor;
	}
	
	private String [] getProcessorClasses(Context context, String key) throws Exception{
		Properties pro = new Properties();
		InputStream is = context.getAssets().open(DYNAMIC_PROCESSOR_PROPERTIES_NAME);
		try {
			pro.load(is);
		} finally {
			is.close();
		}
		String temp = pro.getProperty(key);
		
		// Splits on bare commas, so spaces around a name remain part of the class name; a blank or
		// absent key returns null, which the caller treats as no processors.
		return Common.isBlank(temp) ? null : temp.split(",");
	}
	
	public static DynamicWebProcessorManager getInstance(){
		return instance;
	}
	
	@Override
	public void destroy() {
	}
	
	public IDynamicWebProcessor getLocalDynamicWebProcessors(){
		return localDynamicWebProcessor;
	}
	
	public IDynamicWebProcessor getRemoteWebDynamicWebProcessors(){
		return remoteWebDynamicWebProcessor;
	}
	
	/**
	 * 资源包Web资源处理器接口
	 * 
	 */
	public interface IDynamicWebProcessor{
		public abstract IDynamicProcessor getProcessorByType(final int type);
	}
	
	/**
	 * 本地资源包Web处理器类实现
	 * 
	 */
	private final class LocalDynamicWebProcessor implements IDynamicWebProcessor{

		@Override
		public IDynamicProcessor getProcessorByType(int type) {
			// Reads the live map, so the result reflects the most recent init.
			return processorMap.get(type);
		}
		
	}
	
	/**
	 * 远程资源包Web处理器类实现
	 * 
	 */
	private final class RemoteWebDynamicWebProcessor implements IDynamicWebProcessor{

		@Override
		public IDynamicProcessor getProcessorByType(int type) {
			return remoteWebProcessor.get(type);
		}
		
	}
	
}
