package com.braneno.cfd.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.braneno.cfd.activity.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Utils {
	
	/**
	 * Convert Dp  to pixels
	 * @param context
	 * @param dp float
	 * @return	int 
	 */
	public static int Dp2Px(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel: 7dp at
		// density 1.5 gives 10.5 + 0.5 = 11.
		return (int)(dp * scale + 0.5f);
	}
	
	/**
	 * Convert pixels  to Dp
	 * @param context
	 * @param px float
	 * @return	int 
	 */
	public static int Px2Dp(Context context, float px){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(px / scale + 0.5f);
	}
	
	/**
	 * Return a loading ProgressDialog
	 * @param activity
	 * @return
	 */
	public static ProgressDialog getProgressDialog (Activity activity){
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(activity.getResources().getString(R.string.loading));
		return  progressDialog;
	}
	
	public static String subZero(String str){
		// Strips the trailing zeros after a decimal point, and the point if nothing follows it:
		// "12.500" becomes "12.5" and "100.00" becomes "100"; "100" stays as it is.
		return  str.indexOf('.') < 0 ? str : str.replaceAll("0+?$", "").replaceAll("\\.$", "");
	}
	
	/*
	 * @设置千分位
	 * 
	 * @result 需要格式化的值
	 * 
	 * @decimal 表示保留的小数位数
	 */
	public static String setPriceMicrometer(String result, int decimal) {
		try {
			StringBuffer sb = new StringBuffer();
			// With decimal 2 the pattern is "###,##0.00", so "1234.5" becomes "1,234.50".
			sb.append("###,##0.");
			for (int i = 0; i < decimal; i++) {
				sb.append("0");
			}
			DecimalFormat df = new DecimalFormat(sb.toString());
			double number = Double.parseDouble(result);
			result = df.format(number);
		} catch (NumberFormatException e) {
			// Non-numeric input is returned unchanged.
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Formats the value with thousand separators and two decimals
	 */
	public static String format2Decimal (String result){
		DecimalFormat  df = new DecimalFormat("#,##0.00");
		// Unlike setPriceMicrometer, a non-numeric value throws NumberFormatException to the
		// caller.
		double number = Double.parseDouble(result);
		result = df.format(number);
		return result;
	}

	/**
	 * 设置流动千分位
	 * @result 需要格式化的值
	 */
	public static String setQtyMicrometer(String result) {
		
		
		// DecimalFormat rounds half-even by default, so "1234.5" gives "1,234" and "1235.5" gives
		// "1,236".
		DecimalFormat df = new DecimalFormat("###,##0");
		double number = 0;
		try {
			number = Double.parseDouble(result);
		} catch (NumberFormatException e) {
			
			e.printStackTrace();
			return result;
		}
			
			result = df.format(number);

		return result;
	}

	public static double keepAccuracy(double value1, double value2)  
    {  
        // Both doubles are taken at their shortest decimal form, so 0.1 + 0.2 gives 0.3, and the
        // sum is rounded back to a double.
        BigDecimal b1 = BigDecimal.valueOf(value1);  
        BigDecimal b2 = BigDecimal.valueOf(value2);  
        return b1.add(b2).doubleValue();
    } 
    public static String toPlainString(double val) {
        // Gives the full binary expansion without an exponent: 0.1 becomes
        // "0.1000000000000000055511151231257827021181583404541015625".
        BigDecimal b1 = new BigDecimal(val);
        return b1.toPlainString();
    }  
}
