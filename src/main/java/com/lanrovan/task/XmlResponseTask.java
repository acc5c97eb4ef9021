/*
 * Reads a cached XML response file and applies it to result. The file arrives through
 * onTaskResult, and canStart refuses to run without it. execute parses the first wac-response
 * element and copies its result, note and lastmodifytime attributes into result. Only on success
 * does it pass the element to handleElement, which subclasses override. Any parse error becomes -9
 * unless an earlier failure was already recorded.
 */
package com.lanrovan.task;

import com.lanrovan.AppContext;
import com.lanreVex.R;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName: XmlResponseTask
 * @Description: xml response任务
 */
public class XmlResponseTask extends Task {

	/**
	 * 构造函数
	 */
	public XmlResponseTask() {
		super(true);
	}

	/**
	 * 缓存文件
	 */
    private File cacheFile = null;
	
	/**
	 * 解析当前rootElement中的result元素
	 * 
	 * @param root
	 * @throws Exception
	 */
	private void parseResult(Element root) throws Exception {
		if (root != null) {
			final Node resultNode = root;
			if (resultNode != null && result != null) {
				// 获取属性
				NamedNodeMap attributes = resultNode.getAttributes();
				if(attributes == null){
					throw new Exception("There's no result info in Http response");
				}
				int length = attributes.getLength();
				for (int i = 0; i < length; i++) {
					Attr attr = (Attr) attributes.item(i);
					if(attr != null && attr.getName() != null){
					if (attr.getName().equals("result")) {
						// 获取状态码
						result.count = Integer.parseInt(attr.getValue());
						// Codes 0 and 10001 count as success. For example, result="10001" sets
						// count 10001 and enabled true, while result="5" disables the result and
						// skips handleElement. A non-numeric value throws and ends in -9 if no
						// failure was recorded before it.
						result.enabled = (result.count == 0 || result.count == 10001);
					} else if (attr.getName().equals("note")) {
						result.remark = attr.getValue();
					} else if (attr.getName().equals("lastmodifytime")) {
						result.version = Long.parseLong(attr.getValue());
					}
					}
				}
			}
		} else
			throw new NullPointerException("parserResult root = null");
	}

	/**
	 * 任务结果
	 * @param result
	 */
    public final void onTaskResult(Object result) {
    	if(result instanceof File){
    		cacheFile = (File) result;
    	}
    }

    /**
     * 检测是否能启动
     */
    protected final boolean canStart() {
        boolean startable = true;
        if (cacheFile == null) {
            result.enabled = false;
            result.count = -2;
            // 缓存文件不存在，操作失败！
            result.remark = "\u7F13\u5B58\u6587\u4EF6\u4E0D\u5B58\u5728\uFF0C\u64CD\u4F5C\u5931\u8D25\uFF01";
            startable = false;
        }
        return startable;
    }
    
    /**
     * 处理element
     * @param rootElement
     */
    protected void handleElement(Element rootElement){
    	
    }

    /**
     * 执行
     */
    protected final boolean execute() {
    	try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmldoc = builder.parse(cacheFile);
            NodeList resultNodes = xmldoc.getElementsByTagName("wac-response");
            // A missing or non-element wac-response is thrown as an exception, so it gets the same
            // -9 handling as a parse error.
            if (resultNodes == null || resultNodes.getLength() <= 0 || !(Element.class.isInstance(resultNodes.item(0)))) {
                throw new Exception();
            }
            Element rootElement = (Element) resultNodes.item(0);
            parseResult(rootElement);
            if (result.enabled){
            	handleElement(rootElement);
            }
        } catch (Exception e) {
            if (result.enabled) {
            	result.enabled = false;
            	result.count = -9;
            	result.remark = AppContext.getInstance().getContext().getString(R.string.txtExceptionOper);
            	if(e.getLocalizedMessage() != null){
            		result.remark += e.getLocalizedMessage();
            	}else if(e.getMessage() != null){
            		result.remark += e.getMessage();
            	}
            }
        }
        // The return value mirrors result.enabled, so a server code other than 0 or 10001 fails
        // the task even when parsing succeeded.
        return result.enabled;
    }

}
