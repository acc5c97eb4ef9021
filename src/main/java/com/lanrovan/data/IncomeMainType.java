package com.lanrovan.data;

import org.w3c.dom.Element;

/**
 * An income main category from TBL_INCOMEMAINTYPEINFO, exchanged as XML using the tags r, s, w, u
 * and v.
 */
public final class IncomeMainType extends BaseRecord2
{
  public IncomeMainType()
  {
    super("TBL_INCOMEMAINTYPEINFO");
  }

  public static IncomeMainType fromXml(Element paramElement, boolean paramBoolean)
  {
    if (paramElement == null) {
      return null;
    }
    return (IncomeMainType)BaseEntity.parseXml(paramElement, new IncomeMainType(), paramBoolean);
  }

  /**
   * A null tag or value is ignored. w is parsed as a long, and u and v are true when greater than
   * 0. Non-numeric text throws NumberFormatException.
   */
  @Override
  protected final void applyXmlField(String paramString1, String paramString2)
  {
    if ((paramString1 == null) || (paramString2 == null))
      return;
    if (paramString1.equalsIgnoreCase("r"))
      setUuid(paramString2);
    else if (paramString1.equalsIgnoreCase("s"))
      setName(paramString2);
    else if (paramString1.equalsIgnoreCase("w"))
      setOrderNo(Long.parseLong(paramString2));
    else if (paramString1.equalsIgnoreCase("u"))
      setEnabled(Integer.parseInt(paramString2) > 0);
    else if (paramString1.equalsIgnoreCase("v"))
      setDefault(Integer.parseInt(paramString2) > 0);
  }

  /**
   * Writes uuid, name, order and the enabled flag, as 1 or 0, inside one <c> element.
   */
  @Override
  public final void appendXml(StringBuffer paramStringBuffer)
  {
    paramStringBuffer.append("<c>");
    paramStringBuffer.append("<r>");
    paramStringBuffer.append(getUuid());

    paramStringBuffer.append("</r>");
    paramStringBuffer.append("<s>");
    paramStringBuffer.append(escapeXml(getName()));

    paramStringBuffer.append("</s>");
    paramStringBuffer.append("<w>");
    paramStringBuffer.append(getOrderNo());

    paramStringBuffer.append("</w>");
    paramStringBuffer.append("<u>");
    paramStringBuffer.append(isEnabled() ? 1 : 0);

    paramStringBuffer.append("</u>");
    paramStringBuffer.append("</c>");
  }
}
