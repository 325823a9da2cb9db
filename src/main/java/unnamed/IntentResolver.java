/*
 * Indexes IntentFilters by scheme, MIME type and action, so resolving an Intent runs
 * IntentFilter.match only on a few candidate arrays. addFilter and removeFilterInternal derive the
 * same keys from a filter and keep six maps of packed arrays in step, while filterSet records
 * membership. queryIntent picks up to four arrays from those maps using the intent's type, scheme
 * and action. matchFilters tests each filter and turns hits into results through newResult, and
 * sortResults orders them by descending priority. Subclasses supply isPackageAllowed and newArray
 * and may override shouldInclude, newResult and sortResults.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class IntentResolver<F extends IntentFilter, R extends Object> {
	private final HashSet<F> filterSet = new HashSet<F>(); //所有的filter
	
	/**
	 * Each array in these maps is filled from index 0 without gaps and may end in null slots,
	 * which readers treat as the end. Arrays start at length 2 and never shrink below it, so
	 * growing by half always adds room.
	 */
	private final HashMap<String, F[]> fullTypeFilters //以完整type为key的filter列表(不带"/"的type补上"/*")
			= new HashMap<String, F[]>();
	private final HashMap<String, F[]> mimeTypeFilters //以带子类型的type的一级类型为key的filter列表
			= new HashMap<String, F[]>();
	private final HashMap<String, F[]> basicTypeFilters //以不带"/"的type为key的filter列表
			= new HashMap<String, F[]>();
	private final HashMap<String, F[]> schemeFilters //以scheme为key的filter列表
			= new HashMap<String, F[]>();
	private final HashMap<String, F[]> actionFilters //既不带type又不带scheme的filter，以action为key
			= new HashMap<String, F[]>();
	private final HashMap<String, F[]> typedActionFilters //带type的filter，以action为key
			= new HashMap<String, F[]>();
	
	protected IntentResolver() {
		super();
	}
	
	/**
	 * 为解析器添加一个IntentFilter
	 * @param filter 要添加的IntentFilter
	 */
	protected void addFilter(F filter) {
		filterSet.add(filter);
		// The counts decide routing: a filter with neither schemes nor types is reachable only by
		// action, through actionFilters. One with types is also indexed by action in
		// typedActionFilters, and one with schemes only is indexed by scheme alone.
		int numS = addFilterToKeys(filter, filter.schemesIterator(), schemeFilters); //按scheme添加到schemeFilters
		int numT = addTypes(filter); //按type添加到各type映射表
		if(numS == 0 && numT == 0){ //既不带type又不带scheme的，添加到actionFilters中
			addFilterToKeys(filter, filter.actionsIterator(), actionFilters);
		}
		if(numT != 0){ //带type的按action添加到typedActionFilters
			addFilterToKeys(filter, filter.actionsIterator(), typedActionFilters);
		}
	}
	
	/**
	 * 从解析器中删除一个filter
	 * @param filter 要删除的filter
	 */
	protected void removeFilter(F filter) {
		// Removal recomputes the keys from the filter's current schemes, types and actions, so
		// these must not change after addFilter. Map entries are found by identity, filterSet
		// entries by equals.
		removeFilterInternal(filter);
		filterSet.remove(filter);
	}
	
	void removeFilterInternal(F filter) {
		int numS = removeFilterFromKeys(filter, filter.schemesIterator(), schemeFilters);
		int numT = removeTypes(filter);
		if(numS == 0 && numT == 0){
			removeFilterFromKeys(filter, filter.actionsIterator(), actionFilters);
		}
		if(numT != 0){
			removeFilterFromKeys(filter, filter.actionsIterator(), typedActionFilters);
		}
	}
	
	/**
	 * 给定的Intent找到对应的所有的符合条件的filter
	 * @param lists 要搜索的filter列表
	 * @param match 传给newResult的参数
	 * @return 一个包含了所有符合条件的R类对象
	 */
	public List<R> queryFromLists(Intent intent, String type, boolean defaultOnly, ArrayList<F[]> lists, int match) {
		// No keys are looked up here: every array in lists is tested in list order, then all
		// results are sorted together.
		ArrayList<R> resultList = new ArrayList<R>();
		HashSet<String> categories = getCategorySet(intent);
		String scheme = intent.getScheme();
		int N = lists.size();
		for (int i = 0; i < N; ++i) { //根据给定的Intent，比对输入的lists中的每一组filter，
			matchFilters(intent, categories, defaultOnly, type, scheme, lists.get(i), resultList, match); //将所有符合条件的filter添加到resultList中
		}
		sortResults(resultList);//根据filter的priority来对结果列表进行排列
		return resultList;
	}
	
	/**
	 * 给定的Intent找到对应的所有的filter
	 * @param intent 待解析的intent
	 * @param type 解析得得到的type，如果没有就空
	 * @param defaultOnly 检查是否是默认filter
	 * @param match 传给newResult的参数
	 * @return 一个包含了所有符合条件的R类对象
	 */
	public List<R> queryIntent(Intent intent, String type, boolean defaultOnly, int match) {
		String scheme = intent.getScheme();
		ArrayList<R> finalList = new ArrayList<R>();
		F[] firstTypeCut = null;
		F[] secondTypeCut = null;
		F[] thirdTypeCut = null; 
		F[] schemeCut = null;
		
		if (type != null) { //intent中明确指定了mimeType
			int slashPos = type.indexOf('/'); //找到mimeType的/的位置
			if (slashPos > 0) {
				final String baseType = type.substring(0, slashPos); //mimeType一级类型
				if(!baseType.equals("*")){ //mimeType的一级类型不是*
					if(type.length() == (slashPos+2) && type.charAt(slashPos+1) == '*') {//类型如audio/*，不是audio/mpeg
						firstTypeCut = mimeTypeFilters.get(baseType); //带子类型且一级类型相同的filter列表
						secondTypeCut = basicTypeFilters.get(baseType);//不带"/"且type相同的filter列表
					}else{
						firstTypeCut = fullTypeFilters.get(type); //完整type相同的filter列表
						secondTypeCut = basicTypeFilters.get(baseType);
					}
					thirdTypeCut = basicTypeFilters.get("*");
				}else if (intent.getAction() != null) { //mimeType的一级类型为*  && action != null
					firstTypeCut = typedActionFilters.get(intent.getAction());
				}
			}
		}
		
		if (scheme != null) { //找到所有带该scheme的filter
			schemeCut = schemeFilters.get(scheme);
		}
		
		// Filters with neither types nor schemes are consulted only when the intent has no type
		// and no scheme; a non-null type that selected nothing does not fall back here.
		if (type == null && scheme == null && intent.getAction() != null) {
			firstTypeCut = actionFilters.get(intent.getAction());
		}
		
		//解析intent的Category
		HashSet<String> categories = getCategorySet(intent);
		
		// Arrays are matched in this order, and Collections.sort is stable, so results of equal
		// priority keep it. A filter indexed under both a type and a scheme sits in two arrays and
		// can be matched twice.
		if (firstTypeCut != null) {
			matchFilters(intent, categories, defaultOnly, type, scheme, firstTypeCut, finalList, match);
		}
		if (secondTypeCut != null) {
			matchFilters(intent, categories, defaultOnly, type, scheme, secondTypeCut, finalList, match);
		}
		if (thirdTypeCut != null) {
			matchFilters(intent, categories, defaultOnly, type, scheme, thirdTypeCut, finalList, match);
		}
		if (schemeCut != null) {
			matchFilters(intent, categories, defaultOnly, type, scheme, schemeCut, finalList, match);
		}
		
		//对结果列表进行排序
		sortResults(finalList);
		return finalList;
		
	}
	
	//是否包含这个filter
	protected boolean shouldInclude(F filter, List<R> resultList) {
		// Asked before each candidate is matched, with the results gathered so far; the default
		// accepts all.
		return true;
	}
	
	//获取结果
	protected R newResult(F filter, int match, int priority) {
		// This unchecked cast only works when R is the filter type. matchFilters passes the
		// filter's match code as match and the caller's match argument as priority.
		return (R) filter;
	}
	
	//排序
	protected void sortResults(List<R> resultList) {
		// priorityComparator casts each element to IntentFilter, so a subclass whose results are
		// not filters must override this.
		Collections.sort(resultList, priorityComparator);
	}
	
	/**
	 * 以下是子类必须实现的组件或接口
	 */
	//判断包名是否允许
	protected abstract boolean isPackageAllowed(String pckName, F filter);
	
	//新建一个数组的函数
	protected abstract F[] newArray(int size);
	
	/**
	 * 辅助函数
	 */
	private final void addToMap(HashMap<String,F[]> map, String name, F filter) {
		// Appends the filter after the last used slot. Example: a full array of length 2 is copied
		// into one of length 3, with the filter at index 2, and a full length 3 grows to 4. There
		// is no duplicate check, so adding a filter twice stores it twice.
		F[] array = map.get(name); //获取存储这个name的数组（type）
		if (array == null) { //如果数组为空，就新建一个2个元素的F数组，然后赋值给filter
			array = newArray(2);
			map.put(name, array);
			array[0] = filter;
		} else {
			final int N = array.length;   //如果数组不为空
			int i = N;
			while (i > 0 && array[i-1] == null) i--; //找到最后一个非空元素之后的位置
			if (i < N) {
				array[i] = filter;
			} else {
				F[] newa = newArray((N * 3) / 2); //如果array已经占满了，新建一个长度为原来1.5倍的新数组，用于容纳old filter和新filter
				System.arraycopy(array, 0, newa, 0, N);
				newa[N] = filter;
				map.put(name, newa);//将map中的name的filter数组更新为newa
			}
		}
	}
	
	private final int addFilterToKeys(F filter, Iterator<String> keys, HashMap<String,F[]> mapToAdd) {
		int num = 0;
		while (keys != null && keys.hasNext()) {
			num++;
			String name = keys.next();
			addToMap(mapToAdd, name, filter);
		}
		return num;
	}
	
	private final int addTypes(F filter) {
		int num = 0;
		Iterator<String> types = filter.typesIterator();
		while (types != null && types.hasNext()) {
			num++;
			String baseType;
			String type = types.next();
			int slashPos = type.indexOf('/');
			if(slashPos > 0){ //找到区分/的位置
				baseType = type.substring(0, slashPos).intern(); //一级类型
			} else {
				baseType = type;
				type += "/*"; //不带"/"的type补上"/*"
			}
			addToMap(fullTypeFilters, type, filter); //所有type都按完整type添加
			if(slashPos > 0){ //找到了区分/的位置
				addToMap(mimeTypeFilters, baseType, filter); 
			} else {
				addToMap(basicTypeFilters, baseType, filter);
			}
		}
		return num;
	}
	
	private final int removeFilterFromKeys(F filter, Iterator<String> keys,
			HashMap<String, F[]> mapToRemove) {
		int num = 0;
		while (keys != null && keys.hasNext()) {
			num++;
			String name = keys.next();
			removeFromMap(mapToRemove, name, (Object)filter);
		}
		return num;
	}
	
	private final int removeTypes(F filter) {
		int num = 0;
		Iterator<String> types = filter.typesIterator();
		while (types != null && types.hasNext()) {
			num++;
			String baseType;
			String type = types.next();
			int slashPos = type.indexOf('/');
			if(slashPos > 0){
				baseType = type.substring(0, slashPos).intern();
			} else {
				baseType = type;
				type += "/*";
			}
			removeFromMap(fullTypeFilters, type, (Object)filter);
			if(slashPos > 0){
				removeFromMap(mimeTypeFilters, baseType, (Object)filter); 
			} else {
				removeFromMap(basicTypeFilters, baseType, (Object)filter);
			}
		}
		return num;
	}
	
	private final void removeFromMap(HashMap<String, F[]> map, String name, Object filter) {
		F[] array = map.get(name);
		if (array != null) {
			int N = array.length;
			int i = N;
			while (i > 0 && array[i-1] == null) i--; //找到最后一个非空元素的index+1
			// i counts the used slots. Scanning backwards, every slot holding this exact object is
			// closed up by shifting later ones left, so all copies are removed.
			for (int idx=i-1; idx>=0; idx--) {
				if (array[idx] == filter) { //找到filter
					int remain = i - idx - 1; //后面剩余的元素前移
					if (remain > 0) {
						System.arraycopy(array, idx+1, array, idx, remain);
					}
					array[i-1] = null;
					i--;
				}
			}
			if (i > 0) {
				// Shrinks when the used count minus one is under half the length. Example: length
				// 4 with 1 left gives a length-2 copy, and with 2 left a length-3 copy. An emptied
				// array has its key removed.
				if (i - 1 < (N/2)) { // 如果占用的元素不超过一半，新建一个长度为i+1的新数组，用于把原数组多余的null剔除
					F[] newa = newArray(i + 1);
					System.arraycopy(array, 0, newa, 0, i);
					map.put(name, newa);
				}
			} else {
				map.remove(name);
			}
		}
	}
	
	/**
	 * 给定intent，返回该intent的所有category
	 * @param intent
	 * @return 这个intent的所有category的String的集合
	 */
	private static HashSet<String> getCategorySet(Intent intent) {
		// Returns null, not an empty set, when the intent has no categories; that value goes as-is
		// to IntentFilter.match.
		Set<String> lst = intent.getCategories();
		HashSet<String> categories;
		if(lst == null){
			categories = null;
		} else {
			categories = new HashSet<String>();
			categories.addAll(lst);
		}
		return categories;
	}
	
	/**
	 * 给定一个intent,比对一组F类型的filter，将符合条件的filter添加到resultList中
	 * @param intent 要解析的intent
	 * @param categories 传入的intent中所有的category组成的set，可以确定filter的category数量是否足够
	 * @param defaultOnly 是否只匹配默认的filter,只有DEFAULT CATEGORY
	 * @param type intent中的mimeType
	 * @param scheme intent中的scheme
	 * @param src 待比对的filter组成的列表
	 * @param dest 最终要返回的包含了所有符合条件的filter组成的列表
	 * @param match 传给newResult的参数
	 */
	private void matchFilters(Intent intent, HashSet<String> categories,
			boolean defaultOnly, String type, String scheme, F[] src, List<R> dest, int match) {
		final String packageName = intent.getPackage();
		final String action = intent.getAction();
		final Uri data = intent.getData();
		// src may be null, and the loop stops at the first null slot, which ends the packed part.
		final int N = src != null ? src.length : 0;
		int i;
		F filter;
		for (i=0; i<N && (filter=src[i]) != null; i++) {
			if (packageName != null && !isPackageAllowed(packageName, filter)) { //指定了包名时只匹配允许的filter
				continue;
			}
			if (!shouldInclude(filter, dest)) {
				continue;
			}
			int match_cat = filter.match(action, type, scheme, data, categories, "IntentResolver"); //filter与intent的匹配情况，
			if(match_cat >= 0){ //filter match成功
				if (!defaultOnly || filter.hasCategory(Intent.CATEGORY_DEFAULT)) { //只要求默认filter时，filter须带DEFAULT CATEGORY
					R oneResult = newResult(filter, match_cat, match);
					if (oneResult != null) {
						dest.add(oneResult); 
					}
				}
			}
		}
	}
	
	//filter priority比较器
	private static final Comparator priorityComparator = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			final IntentFilter first = (IntentFilter)o1;
			final IntentFilter second = (IntentFilter)o2;
			int prio1 = first.getPriority();
			int prio2 = second.getPriority();
			// Higher priority sorts first: priorities 10, -5 and 0 come out as 10, 0, -5.
			if (prio1 > prio2) return -1;
			if (prio1 < prio2) return 1;
			return 0;
		}
	};
}
