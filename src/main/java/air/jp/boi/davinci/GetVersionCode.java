/*
 * Prints the version name 1.1.1 to standard output when run.
 */
package air.jp.boi.davinci;

// バージョン名を出力する
public class GetVersionCode
{

	public static void main(String[] args)
	{
		System.out.println("1.1.1");
	} // main

}
