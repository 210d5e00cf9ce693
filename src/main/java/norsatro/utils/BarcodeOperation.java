/*
 * Holds a quantity operation parsed from text: an operation code for multiply, add or subtract,
 * and a whole-number quantity. parseOperation is the entry point; it builds an instance from text
 * such as "*3" and returns null for anything else.
 */
package norsatro.utils;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BarcodeOperation {
	public static final int operationMultiply = 1;
	public static final int operationAdd = 2;
	public static final int operationSubtract = 3;
	
	public static final String multiplySymbol= "*"; 
	public static final String addSymbol= "+"; 
	public static final String subtractSymbol= "-"; 
	
	
	int operation;
	BigDecimal quantity;
	
	public BarcodeOperation(int operation, BigDecimal quantity) {
		super();
		this.operation = operation;
		this.quantity = quantity;
	}
	
	public int getOperation() {
		return operation;
	}

	public void setOperation(int opration) {
		this.operation = opration;
	}

	public BigDecimal getQuantity() {
		return quantity;
	}

	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	/**
	 * Strips spaces, then requires the whole text to be one operator followed by digits; e.g. " +
	 * 12 " becomes "+12" and gives operationAdd with quantity 12. Decimals, a bare operator,
	 * several operators or empty text return null.
	 */
	public static BarcodeOperation parseOperation(String text) {
		
		// remove spaces
		text = text.replaceAll(" "	, "");
		
		// pattern for parsing text
		Pattern pattern = Pattern.compile("[\\*\\+\\-]\\d+");
		Matcher matcher = pattern.matcher(text);

		if (matcher.matches()) {
			String symbol = matcher.group().substring(0,  1);
			BigDecimal quantity = new BigDecimal(matcher.group().substring(1));
			
			int op = -1;
			
			if (symbol.compareTo("*") == 0) {
				op = BarcodeOperation.operationMultiply;
			} else if (symbol.compareTo("+") == 0) {
				op = BarcodeOperation.operationAdd;
			} else if (symbol.compareTo("-") == 0) {
				op = BarcodeOperation.operationSubtract;
			}
			
			if (op != -1) {
				return new BarcodeOperation(op, quantity);
			}
		}
		
		return null;
	}
}
