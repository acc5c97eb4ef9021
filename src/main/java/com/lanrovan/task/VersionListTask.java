/*
 * Parses a version list reply. For every wac-version element under the response root, it builds a
 * VersionItem from the verid, description, ver and url attributes and attaches the element parsed
 * by BaseEntity.parse. Each item is appended to versions. XmlResponseTask calls handleElement only
 * after the result attributes report success.
 */
package com.lanrovan.task;

import com.lanrovan.data.BaseEntity;
import com.lanrovan.data.VersionItem;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @ClassName: VersionListTask
 * @Description: 某对象版本列表任务 
 */
public final class VersionListTask extends XmlResponseTask {

	/**
	 * 版本列表
	 */
	private ArrayList<VersionItem> versions = new ArrayList<VersionItem>();
	
	/**
	 * 设置版本列表
	 */
	public void setVersions(ArrayList<VersionItem> versions) {
		// handleElement fills the list passed in here, so the caller reads the items through its
		// own reference; without this call they go into the task's private list.
		this.versions = versions;
	}
	

	/**
	 * 处理element
	 */
	@Override
	protected void handleElement(Element root) {
		if (root != null) {
			// 获取根结点下面的所有
			NodeList versionNodes = root.getElementsByTagName("wac-version");
			int count = versionNodes.getLength();
			for (int i = 0; i < count; i++) {
				VersionItem item = new VersionItem();
				// 获取当前父元素
				Node versionInfoNode =  versionNodes.item(i);
				// 获取属性
				NamedNodeMap attributes = versionInfoNode.getAttributes();
				if(attributes != null){
					int length = attributes.getLength();
					for (int j = 0; j < length; j++) {
					Attr attr = (Attr) attributes.item(j);
					if(attr != null && attr.getName() != null){
					// Unknown attributes are ignored, and a repeated name overwrites the earlier
					// value.
					if (attr.getName().equals("verid")) {
                        // verid
                        item.verId = attr.getValue();
					}else if (attr.getName().equals("description")) {
                                        // 描述
                                        item.description = attr.getValue();
                        }else if (attr.getName().equals("ver")) {
                            // 版本号
                            item.version = attr.getValue();
                         }else if (attr.getName().equals("url")) {
                            // 下载地址
                            item.downloadUrl = attr.getValue();
                         }
					}
				}
				}
				// 解析当前结点
				item.entity = BaseEntity.parse(versionInfoNode);
				// 加入到队列
				versions.add(item);
			}
		}
	}

}
