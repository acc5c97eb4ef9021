/*
 * Converts one income main category of TBL_INCOMEMAINTYPEINFO to and from short-tag XML. fromXml
 * hands a new instance to BaseEntity.parseXml, applyXmlField sets one field per tag value, and
 * appendXml writes the element back.
 */
package com.lanrovan.data;

import org.w3c.dom.Element;

public final class IncomeMainType extends BaseDataRecord
{
  public IncomeMainType()
  {
    super("TBL_INCOMEMAINTYPEINFO");
  }

  public static IncomeMainType fromXml(Element element, boolean resolveId)
  {
    if (element == null) {
      return null;
    }
    return (IncomeMainType)BaseEntity.parseXml(element, new IncomeMainType(), resolveId);
  }

  @Override
  protected final void applyXmlField(String tag, String value)
  {
    // Null tags or values and unknown tags are ignored. Non-numeric w, u or v text throws
    // NumberFormatException out of this method, and u or v count any value above zero as true, so
    // 2 reads as true.
    if ((tag == null) || (value == null))
      return;
    if (tag.equalsIgnoreCase("r"))
      setUuid(value);
    else if (tag.equalsIgnoreCase("s"))
      setName(value);
    else if (tag.equalsIgnoreCase("w"))
      setOrderNo(Long.parseLong(value));
    else if (tag.equalsIgnoreCase("u"))
      setEnabled(Integer.parseInt(value) > 0);
    else if (tag.equalsIgnoreCase("v"))
      setDefault(Integer.parseInt(value) > 0);
  }

  /**
   * Writes uuid, name, order and the enabled flag, as 1 or 0, inside one <c> element.
   */
  @Override
  public final void appendXml(StringBuffer buf)
  {
    buf.append("<c>");
    buf.append("<r>");
    buf.append(getUuid());

    buf.append("</r>");
    buf.append("<s>");
    buf.append(escapeXml(getName()));

    buf.append("</s>");
    buf.append("<w>");
    buf.append(getOrderNo());

    buf.append("</w>");
    buf.append("<u>");
    buf.append(isEnabled() ? 1 : 0);

    buf.append("</u>");
    buf.append("</c>");
  }
}
