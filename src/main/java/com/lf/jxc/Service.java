/*
 * Static facade that page handlers call for lookups, catalog HTML, sales, purchases, goods, ledger
 * vouchers, users, company info, backup settings and the IpUpdater account. Most methods pass the
 * request, or a single id or name, straight to one delegate and return its result unchanged. The
 * sales, purchase and voucher save methods read the type parameter to choose between update and
 * create. updateE is the one method that writes shared state itself: it stores the account fields
 * in IpUpdater's static fields, saves them, then starts or stops IpUpdater.
 */
package com.lf.jxc;

import com.lf.backup.BackupTask;
import com.lf.backup.CatalogHtml;
import com.lf.backup.CompanyInfo;
import com.lf.backup.GoodsService;
import com.lf.backup.IpUpdater;
import com.lf.backup.LedgerVoucher;
import com.lf.backup.Lookup;
import com.lf.backup.PurchaseOrders;
import com.lf.backup.SalesService;
import com.lf.backup.UserHandler;
import com.lf.backup.VersionFooter;
import com.lf.util.ObjPageBean;

import lombok.SneakyThrows;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Service {
	public static String getAjaxResultForInput(HttpServletRequest request) {
		return Lookup.search(request);
	}

	public static String getAjaxResultForKh(HttpServletRequest request) {
		return Lookup.getCustomerContact(request);
	}

	public static String getAjaxResultForGys(HttpServletRequest request) {
		return Lookup.getSupplierContact(request);
	}

	public static String getAjaxResultForCh(HttpServletRequest request) {
		return Lookup.getStockItemDetail(request);
	}

	public static String getAjaxResultForWldw(HttpServletRequest request) {
		return Lookup.getCompanyDetail(request);
	}

	/**
	 * The sflb value is passed through unchanged, so the same table renderer serves whichever
	 * category the caller names.
	 */
	public static String getSzxmOptionForManagement(
			HttpServletRequest request, String sflb) {
		return CatalogHtml.renderProjectTable(request, sflb);
	}

	public static String deleteXM(HttpServletRequest request) {
		return CatalogHtml.deleteProject(request);
	}

	public static String updateXM(HttpServletRequest request) {
		return CatalogHtml.updateProject(request);
	}

	public static String addXM(HttpServletRequest request) {
		return CatalogHtml.addProject(request);
	}

	public static String[] getSzxmForSX(HttpServletRequest request) {
		return CatalogHtml.getNextSortOrder(request);
	}

	public static String[] getSzxmForUpdate(HttpServletRequest request) {
		return CatalogHtml.getProject(request);
	}

	/**
	 * currVal goes to the delegate along with the category, so the option list it builds can refer
	 * to the caller's current value.
	 */
	public static String getSzxmOptionForAdd(HttpServletRequest request,
			String sflb, String currVal) {
		return CatalogHtml.buildProjectOptions(request, sflb, currVal);
	}

	public static String getSzxmOptionForList(HttpServletRequest request,
			String currVal) {
		return CatalogHtml.buildIncomeExpenseOptions(request, currVal);
	}

	public static String getSzlbOptionForList(HttpServletRequest request) {
		return CatalogHtml.buildCategoryOptions(request);
	}

	public static String getHpflOptionForAdd(HttpServletRequest request,
			String currVal) {
		return CatalogHtml.buildGoodsCategoryTreeOptions(request, currVal);
	}

	public static String[] getHpflForUpdate(HttpServletRequest request) {
		return CatalogHtml.getGoodsCategory(request);
	}

	public static String deleteHpfl(HttpServletRequest request) {
		return CatalogHtml.deleteGoodsCategory(request);
	}

	public static String updateHpfl(HttpServletRequest request) {
		return CatalogHtml.updateGoodsCategory(request);
	}

	public static String addHpfl(HttpServletRequest request) {
		return CatalogHtml.addGoodsCategory(request);
	}

	public static String getHpflOptionForList(HttpServletRequest request,
			String currVal) {
		return CatalogHtml.buildGoodsCategoryOptions(request, currVal);
	}

	public static String getHpflOptionForManage(HttpServletRequest request) {
		return CatalogHtml.buildGoodsCategoryTable(request);
	}

	public static String insertXsd(HttpServletRequest request) {
		// A missing type parameter falls back to add. Only change, in any case, leads to
		// updateSale; every other value creates a new sale. For example, type=CHANGE updates and
		// type=edit saves a new sale.
		String type = (request.getParameter("type") == null) ?
			"add" : request.getParameter("type");

		return type.equalsIgnoreCase("change") ?
			SalesService.updateSale(request) :
			SalesService.saveNewSale(request);
	}

	/**
	 * getXsList1 and getXsList2 take the same arguments and differ only in their delegate:
	 * listSales for sales or listSaleItems for their lines.
	 */
	public static ObjPageBean getXsList1(HttpServletRequest request,
			String rows, boolean downloadAllPage) {
		return SalesService.listSales(request, rows, downloadAllPage);
	}

	public static ObjPageBean getXsList2(HttpServletRequest request,
			String rows, boolean downloadAllPage) {
		return SalesService.listSaleItems(request, rows, downloadAllPage);
	}

	public static String[][] getXsDetail(HttpServletRequest request) {
		return SalesService.findSaleDetail(request);
	}

	public static void deleteXsd(HttpServletRequest request) {
		SalesService.deleteSale(request);
	}

	public static ObjPageBean getKhList(HttpServletRequest request,
			String rows) {
		return SalesService.listCustomers(request, rows);
	}

	public static String insertKh(HttpServletRequest request) {
		return SalesService.addCustomer(request);
	}

	public static String[] getKhDetail(HttpServletRequest request) {
		return SalesService.getCustomer(request);
	}

	/**
	 * Looks a customer up by name, while the getKhDetail overloads look one up by id or through
	 * the request.
	 */
	public static String[] getKhDetailByMC(String name) {
		return SalesService.findCustomerByName(name);
	}

	/**
	 * Overload of getKhDetail that takes the customer id directly rather than reading it from the
	 * request.
	 */
	public static String[] getKhDetail(String khId) {
		return SalesService.findCustomerById(khId);
	}

	public static void updateKh(HttpServletRequest request) {
		SalesService.updateCustomer(request);
	}

	public static void deleteKh(HttpServletRequest request) {
		SalesService.deleteCustomer(request);
	}

	public static String[] getKhDetailForMxz(HttpServletRequest request) {
		return SalesService.queryCustomer(request);
	}

	/**
	 * The customer id and page size are passed explicitly, while any further filters stay in the
	 * request that goes along with them.
	 */
	public static ObjPageBean getKhMxz(HttpServletRequest request,
			String customerId, String rows) {
		return SalesService.listCustomerLedger(request, customerId, rows);
	}

	/**
	 * Lombok's SneakyThrows lets checked exceptions from PurchaseOrders propagate without a throws
	 * clause, so callers must not assume that only unchecked exceptions escape.
	 */
	@SneakyThrows
	public static String insertCgd(HttpServletRequest request) {
		String type = (request.getParameter("type") == null) ?
			"add" : request.getParameter("type");

		// Same dispatch as insertXsd: change, in any case, goes to saveOrder, and any other value
		// or a missing type goes to createOrder.
		return type.equalsIgnoreCase("change") ?
			PurchaseOrders.saveOrder(request) :
			PurchaseOrders.createOrder(request);
	}

	/**
	 * The third argument here is named detail, where the sales lists call it downloadAllPage; it
	 * is handed to the delegate unchanged.
	 */
	public static ObjPageBean getCgList1(HttpServletRequest request,
			String rows, boolean detail) {
		return PurchaseOrders.queryOrders(request, rows, detail);
	}

	public static ObjPageBean getCgList2(HttpServletRequest request,
			String rows, boolean detail) {
		return PurchaseOrders.queryOrderDetails(request, rows, detail);
	}

	@SneakyThrows
	public static String[][] getCgDetail(HttpServletRequest request) {
		return PurchaseOrders.loadOrder(request);
	}

	public static void deleteCgd(HttpServletRequest request) {
		PurchaseOrders.deleteOrder(request);
	}

	public static ObjPageBean getGysList(HttpServletRequest request,
			String rows) {
		return PurchaseOrders.querySuppliers(request, rows);
	}

	@SneakyThrows
	public static String insertGys(HttpServletRequest request) {
		return PurchaseOrders.addSupplier(request);
	}

	@SneakyThrows
	public static String[] getGysDetail(HttpServletRequest request) {
		return PurchaseOrders.loadSupplier(request);
	}

	/**
	 * Overload that looks a supplier up by id, while the request overload lets PurchaseOrders read
	 * what it needs from the request.
	 */
	@SneakyThrows
	public static String[] getGysDetail(String gysId) {
		return PurchaseOrders.findSupplierById(gysId);
	}

	public static String[] getGysDetailByMC(String name) {
		return PurchaseOrders.findSupplierByName(name);
	}

	@SneakyThrows
	public static void updateGys(HttpServletRequest request) {
		PurchaseOrders.updateSupplier(request);
	}

	@SneakyThrows
	public static void deleteGys(HttpServletRequest request) {
		PurchaseOrders.deleteSupplier(request);
	}

	/**
	 * Supplies the supplier header for the ledger page, and getGysMxz supplies the rows for that
	 * page, keyed by supplier id and page size.
	 */
	public static String[] getGysDetailForMxz(HttpServletRequest request) {
		return PurchaseOrders.findSupplier(request);
	}

	public static ObjPageBean getGysMxz(HttpServletRequest request,
			String supplierId, String rows) {
		return PurchaseOrders.querySupplierLedger(request, supplierId, rows);
	}

	public static ObjPageBean getChList(HttpServletRequest request,
			String rows) {
		return GoodsService.listGoods(request, rows);
	}

	public static String insertCh(HttpServletRequest request) {
		return GoodsService.addGoods(request);
	}

	public static String[] getChDetail(HttpServletRequest request) {
		return GoodsService.getGoods(request);
	}

	public static void updateCh(HttpServletRequest request) {
		GoodsService.updateGoods(request);
	}

	public static void deleteCh(HttpServletRequest request) {
		GoodsService.deleteGoods(request);
	}

	/**
	 * Pairs with getChMxz: this method returns the goods record and getChMxz returns its paged
	 * movements for a given goods id.
	 */
	public static String[] getChDetailForMxz(HttpServletRequest request) {
		return GoodsService.findGoods(request);
	}

	public static ObjPageBean getChMxz(HttpServletRequest request,
			String goodsId, String rows) {
		return GoodsService.listMovements(request, goodsId, rows);
	}

	public static ObjPageBean getSzList(HttpServletRequest request,
			String rows) {
		return LedgerVoucher.queryPage(request, rows);
	}

	public static String[] getSzDetail(HttpServletRequest request) {
		return LedgerVoucher.getVoucher(request);
	}

	public static String insertSzd(HttpServletRequest request) {
		// A missing type is treated as add. Only change, in any case, updates an existing voucher;
		// every other value adds a new one.
		String type = (request.getParameter("type") == null) ?
			"add" : request.getParameter("type");

		return type.equalsIgnoreCase("change") ?
			LedgerVoucher.updateVoucher(request) :
			LedgerVoucher.addVoucher(request);
	}

	public static void deleteSzd(HttpServletRequest request) {
		LedgerVoucher.deleteVoucher(request);
	}

	public static ObjPageBean getYhList(HttpServletRequest request,
			String rows) {
		return UserHandler.listUsers(request, rows);
	}

	/**
	 * As with the purchase methods, checked exceptions from the user delegate pass through
	 * undeclared.
	 */
	@SneakyThrows
	public static String insertYh(HttpServletRequest request) {
		return UserHandler.addUser(request);
	}

	@SneakyThrows
	public static String reSetYhPwd(HttpServletRequest request) {
		return UserHandler.resetPassword(request);
	}

	public static String setYhZt(HttpServletRequest request) {
		return UserHandler.toggleStatus(request);
	}

	public static String delYh(HttpServletRequest request) {
		return UserHandler.deleteUser(request);
	}

	@SneakyThrows
	public static String[] getYhById(HttpServletRequest request) {
		return UserHandler.findUser(request);
	}

	@SneakyThrows
	public static void updateYh(HttpServletRequest request) {
		UserHandler.updateUser(request);
	}

	public static String changePwd(HttpServletRequest request) {
		return UserHandler.changePassword(request);
	}

	public static String getYhForLogin(HttpServletRequest request) {
		return UserHandler.buildUserOptions(request);
	}

	/**
	 * The response is passed along too, so UserHandler.login can act on it as well as on the
	 * request.
	 */
	@SneakyThrows
	public static String userVerify(HttpServletRequest request, HttpServletResponse response) {
		return UserHandler.login(request, response);
	}

	public static String getVersion() {
		return VersionFooter.buildVersionFooter();
	}

	public static String[] getXtInfo() {
		return CompanyInfo.loadCompanyInfo();
	}

	public static String updateXtInfo(HttpServletRequest request) {
		return CompanyInfo.saveCompanyInfo(request);
	}

	public static String[] getXtBackUp(HttpServletRequest request) {
		return BackupTask.loadConfig(request);
	}

	public static String saveXtBackUp(HttpServletRequest request) {
		return BackupTask.saveSettings(request);
	}

    /**
     * Returns what IpUpdater.loadAccountInfo reports; updateE is the method that changes that
     * account.
     */
    public static String[] getEStatus() {
        return IpUpdater.loadAccountInfo();
    }

    public static void updateE(HttpServletRequest request) {
        // Requests with any method other than POST, such as a GET, return here before any
        // IpUpdater field changes.
        if (!request.getMethod().equalsIgnoreCase("post")) {
            return;
        }

        // The fields are set before saveConfig, which takes no arguments, so the save can see the
        // submitted account and password.
        IpUpdater.account = request.getParameter("zhanghao");
        IpUpdater.password = request.getParameter("passwd");
        // The stored port is the one this request arrived on, turned into text; for example 8080
        // becomes "8080".
        IpUpdater.port = String.valueOf(request.getServerPort());
        IpUpdater.saveConfig();

        // A status of "1" starts IpUpdater, and any other value, such as "0", stops it. A request
        // with no status throws NullPointerException here, after the config has already been
        // saved.
        if (request.getParameter("status").equals("1")) {
            IpUpdater.start();
        }
        else {
            IpUpdater.stop();
        }
    }
}
