/*
 * Shows one help topic as a list of text sections. The launching Intent carries a Bundle under
 * "KEY_BUNDLE": its "TitleName" string becomes the header title and its "HelpTitle" int picks the
 * topic in getData. onCreate reads that Bundle, builds the header in initActionBar and then fills
 * the ListView in init. getData returns string maps keyed "helptop", "helpitem" and "helpcontent",
 * one map per section. That list goes to a HelpAdapter, which the ListView then uses as its
 * adapter.
 */
package com.jalsano.app.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalsano.app.R;
import com.jalsano.app.adapters.HelpAdapter;
import com.jalsano.app.utils.UActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state is set up once in onCreate and not changed afterwards; the Back control in the
 * header closes the screen.
 */
public class HelpNextActivity extends BaseActivity {
    private Context mContext;
    private ListView mlListView;
    private HelpAdapter adapter;
    /**
     * Created in initActionBar; init reads it, so it stays null until initActionBar has run.
     */
    private UActionBar mUActionBar;
    /**
     * Holds the extras Bundle from the Intent; init reads both the title and the topic number from
     * it.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_help);

        // If the Intent has no Bundle under "KEY_BUNDLE", this is null and the getString call in
        // init throws a NullPointerException.
        bundle = getIntent().getBundleExtra("KEY_BUNDLE");
        // The order of these two calls matters. init calls setTitle on mUActionBar, which
        // initActionBar assigns, so running init first would dereference null.
        initActionBar();
        init();

    }


    /**
     * Wires the content area after the header exists: it sets the title, finds the list view and
     * attaches an adapter built from the chosen topic's sections.
     */
    private void init() {
        mContext=this;
        // A missing "TitleName" key gives null from Bundle.getString, and that null is passed
        // straight to setTitle.
        mUActionBar.setTitle(bundle.getString("TitleName"));
        mlListView = (ListView) findViewById(R.id.helpnextlistview);
        // Bundle.getInt returns 0 when "HelpTitle" is absent, so a missing key shows topic 0
        // rather than an empty list.
        adapter = new HelpAdapter(this, getData(bundle.getInt("HelpTitle")));
        mlListView.setAdapter(adapter);
    }

    /**
     * Builds the custom header from the view with id custiom_header_holder in activity_next_help,
     * so setContentView must already have run.
     */
    @Override
    protected void initActionBar() {
        mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
        mUActionBar.setState(2, View.VISIBLE);
        // Back simply finishes this activity and returns to whatever screen launched it.
        mUActionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Gives the header's holder view a solid white background on this screen.
        mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);
    }

    /**
     * Maps a topic number to its sections. Each map is one section, with an optional lead-in line
     * ("helptop"), a heading ("helpitem") and body text ("helpcontent"). Section counts per topic:
     * 0 gives 2, 1 gives 4, 2 gives 4, 3 gives 3, 4 gives 6, 5 gives 2 and 6 gives 1. Any other
     * number, such as -1 or 7, returns an empty list.
     */
    public List<Map<String, String>> getData(int helpTitle) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();


        // Each case fills this first map with its first section before adding it.
        Map<String, String> map = new HashMap<String, String>();
        switch (helpTitle) {
            // Payment methods. The second section sets only "helpitem" and "helpcontent", so
            // looking up "helptop" on it returns null rather than an empty string.
            case 0:
                map.put("helptop", "目前支持货到付款和多种在线支付方式。");
                map.put("helpitem", "1.货到付款:");
                map.put("helpcontent", "大部分地区开通，货到付款上限位2万元，1万元以上只支持刷卡支付,一万元以下刷卡及现金均可，优众网手机版暂不接受商务通卡及商联卡支付。");
                list.add(map);
                // A new map is needed before the next section. Reusing the map already added would
                // change the first entry too and make the list hold the same object twice.
                map = new HashMap<String, String>();
                map.put("helpitem", "2.在线支付:");
                map.put("helpcontent", "支付宝");
                list.add(map);
                break;
            // Return and exchange policy. Its later sections use the separate variables map2 and
            // map3, declared here and reused by the later cases.
            case 1:
                map.put("helptop", "");
                map.put("helpitem", "1.退换货政策:");
                map.put("helpcontent", "优众悦购所售商品均来自正规进货渠道，所有销售的产品均可索要发票。所有商品都可以享受国家三包政策，针对所售商品履行保修、换货和退货的义务。 自签收日期7日内，如出现国家三包所规定的质量问题时，经由优众悦购售后服务中心检验属实，您可以选择退货、换货或者维修。自签收日期7日内，任何由于因尺寸不适、质量等引起的换货问题，在需更换的商品有库存、并且原商品的优众吊牌和标签完好无损的前提下我们可以提供退换货服务。在商品本身性能完好，品相全新，未经使用，相关附属配件（如包装、吊牌、三包卡等）齐全，吊牌完好未被取下，不影响二次销售的前提下，您只需提供商品购买凭证，及对应的发票（复印件无效），便可以申请退换货。非质量原因的退换货往返运费由客户自行承担。您需先联系客服中心提交退换货申请，并经我公司审核通过后两日内，将商品寄出并提供所使用物流公司的名称与物流托运单号。");
                list.add(map);
                // Body strings separate numbered sub-points with "\n", so how the line breaks
                // appear depends on the row view showing the text.
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("helptop", "");
                map2.put("helpitem", "2.退换货流程：");
                map2.put("helpcontent", "①如何换货：您在收到商品的7日内致电我们的客服中心400-000-0000（客服邮箱service@shop.example）提出换货申请后，我们的客服人员会核对您的商品是否满足可以换货的条件。一旦确认了您的换货商品后，您可以将商品在提出申请后的两日内邮寄回优众，商品必须配备所有的原始包装、吊牌和标签，并且吊牌完好未被取下。在上述物品齐全的基础上，您寄回的商品还必须通过优众客服中心的质量检测以便于再次销售。\n" +
                        "②换货费用：如果是因为质量问题换货，优众会承担所有的配送费用换以同价的有库存的商品。调换的商品需与之前订购的商品价格一致。如果是因为尺寸，颜色或其他的个人喜好原因，您则需要支付换货的来回运费。如果您更换新的商品需致电客服中心400-000-0000（客服邮箱service@shop.example）作废原定单后重新下单购买。\n" +
                        "③如何退货：如果商品存在质量问题，或者优众没有相应的库存予以换货的情况下，我们允许退货。在收到商品的7日内致电我们的客服中心400-000-0000（客服邮箱service@shop.example）提出退货申请后，我们的客服人员会核对您的商品是否可以退货。一旦确认了您的退货商品后，您可以将商品在提出申请后的2日内邮寄回优众，商品必须配备所有原始的包装、标牌和标签，并且吊牌完好未被取下。\n" +
                        "④退货费用：如果是因为商品的质量问题，优众将会承担所有的配送费用。如果是因为商品的尺寸、颜色或其他的个人喜好问题并且没有相应的库存予以退货，您则需要支付退货的寄回运费。在我们为您办理了退货之后，我们将把应退的货款（如需要扣除递送费用）按原支付形式退至您的付款账户内。");
                list.add(map2);
                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("helptop", "");
                map3.put("helpitem", "3.特殊声明：");
                map3.put("helpcontent", "①应退货款采用与支付方式一一对应的方式，例如：支付宝购买退还支付宝，刷卡购买退还原卡，货到付款用户退款时需提供与购买用户名称相符的银行帐号及开户行名称，所有退款不以现金形式直接兑换。\n" +
                        "②网站上商品的图片及信息仅供参照，商品以实物为准。因拍摄灯光及不同显示器色差等问题可能造 成商品图片与实物有一定色差，不属质量问题。");
                list.add(map3);
                map = new HashMap<String, String>();
                map.put("helptop", "");
                map.put("helpitem", "4.特殊情况(不接受退换货的细则)：");
                map.put("helpcontent", "以下情况下优众将不会接受换货或退货，敬请理解。\n" +
                        "①配件、商品吊牌、销售单据、赠品、包装等缺失的商品\n" +
                        "②任何因不当使用及保管而导致质量出现问题的商品\n" +
                        "③经穿着、洗涤，遭污损、损坏等，影响二次销售的商品\n" +
                        "④正常磨损的商品\n" +
                        "⑤手表表带经过调整\n" +
                        "⑥所有贴身衣物，食品及化妆品\n" +
                        "⑦超过退换货要求期限的商品\n" +
                        "⑧退换货之前，会员未与优众悦购客服中心联系的商品");
                list.add(map);
                break;
            // Cosmetics and jewellery terms, reusing map2, map3 and map4 with fresh maps so each
            // list entry is a distinct object.
            case 2:
                map.put("helptop", "");
                map.put("helpitem", "1.不予退货商品：");
                map.put("helpcontent", "化妆品、香水及个人护理用品除质量问题外不予退货，商品过期或离过期不到3个月的情况除外（活动及清仓商品除外，例如：因商品保质期将到和外包装有损包括在内的所有活动清仓商品，不予退换货。请顾客对此类商品谨慎购买!）");
                list.add(map);
                map2 = new HashMap<String, String>();
                map2.put("helptop", "");
                map2.put("helpitem", "2.当场验收：");
                map2.put("helpcontent", "购买化妆品请当场验收，若商品有破损，渗漏，缺少，配送有误等问题，请立即与优众网客服人员联系，在您签收验货后发现上述现象我们将不负责退换。");
                list.add(map2);
                map3 = new HashMap<String, String>();
                map3.put("helptop", "");
                map3.put("helpitem", "3.质量保证：");
                map3.put("helpcontent", "我们保证商品的进货渠道和质量，如果客户在使用时对商品质量表示置疑，请出具书面鉴定，我们会按照国家法律规定予以处理。因个人喜好（气味，色泽、型号，外观）和个人肤质不同要求的退货将不予受理。");
                list.add(map3);
                Map<String, String> map4 = new HashMap<String, String>();
                map4.put("helptop", "");
                map4.put("helpitem", "4.关于珠宝玉石销售说明：");
                map4.put("helpcontent", "①碧玺\n" +
                        "不经过任何人工处理的碧玺原石时常会包裹一些其他矿物，如云母等，在其形成过程中由于地质作用也会产生一些纹理和色带，这些现象都是纯天然宝石的特征，是对大自然的见证，对宝石的耐久度并无影响。\n" +
                        "②翡翠\n" +
                        "翡翠形成过程中由于受地质温压条件的变化而产生的解理，裂理等被称为原生裂隙，反映了宝石形成时的地质状况。这种裂隙在地质作用过程中会被母岩的矿物质充填，使得原来的裂隙愈合，表面上看似乎有裂隙痕迹，实际上已经没有裂隙存在，对翡翠的耐久性并无影响。悦·轮回为您甄选的上等宝石均经过数次鉴别，如出现裂隙，属原生裂隙绝非后天人工破坏，对宝石并无影响。");
                list.add(map4);
                map = new HashMap<String, String>();
                break;
            // After-sales terms for bags and shoes: three sections, where the third reuses the
            // variable map with a new HashMap.
            case 3:
                map.put("helptop", "");
                map.put("helpitem", "1.售后服务期限：");
                map.put("helpcontent", "箱包、鞋类产品（化妆品、香水、衣服等品类除外）售后服务期限为三个月，以用户签收订单日期为准。");
                list.add(map);
                map2 = new HashMap<String, String>();
                map2.put("helptop", "");
                map2.put("helpitem", "2.售后服务内容：");
                map2.put("helpcontent", "7天内购买的产品，在没有剪除吊牌、不影响二次销售的情况下可以无理由退换货:\n" +
                        "7天以上90天以内出现以下问题可以享受“免费修理”服务：\n" +
                        "①裂面、裂浆、缝线断、掉色；\n" +
                        "②拉链掉牙、错牙、损坏；\n" +
                        "③五金配件严重锈蚀或脱落；\n" +
                        "④箱包密码锁失灵；\n" +
                        "⑤旅行箱包走轮、拉杆卡阻；\n" +
                        "⑥配件脱落。\n");
                list.add(map2);
                map = new HashMap<String, String>();
                map.put("helptop", "");
                map.put("helpitem", "3.以下情况不享受上述服务：");
                map.put("helpcontent", "①非优众网销售的商品；\n" +
                        "②非质量问题，消费者使用不当或没有按保养说明使用；\n" +
                        "③消费者自行拆动及非本店指定维修部修理过的商品；\n" +
                        "④超出售后服务期限。\n");
                list.add(map);
                break;
            // Watch warranty and service rules, the longest topic at six sections. It is the only
            // case that declares map5.
            case 4:
                map.put("helptop", "");
                map.put("helpitem", "1.售后服务：");
                map.put("helpcontent", "①优众网所销售的手表均为正规渠道供应的正品。每一只销售的手表均配有品牌的联保卡。手表类商品均属于“高档特殊商品”，购买后都要填写该表款的专属保修卡及“购买/出售”日期，凡保修卡填写完整售出后，都无法进行涂改，一旦涂改便影响到该商品的正常保修与鉴定。所以，特殊品牌的手表非质量问题，我们不给予退换。建议您购买之前到专柜看好实物再购买！\n" +
                        "②您可以享受到所购买的品牌为其产品提供的正规保修服务，保修年限以该品牌保修卡上标注为准。\n" +
                        "③所有品牌手表均可享受优众网提供的两年售后服务。\n" +
                        "④请务必保管好您的商品购物凭证，保修卡等，以备保修时使用。\n" +
                        "⑤除特殊品牌外的其它品牌手表自购买之日起7日以内未经佩戴，且不剪掉吊牌不影响再次销售的情况下，优众网为您提供免费退换货服务。\n" +
                        "⑥手表自签收日期起7日内，出现国家三包政策规定的质量问题，经鉴定属实，优众网可为您提供退换货或维修服务。\n" +
                        "⑦手表在保修期内因质量问题经过三次维修仍未能正常使用，优众网会提供免费部件换新。");
                list.add(map);
                map2 = new HashMap<String, String>();
                map2.put("helptop", "");
                map2.put("helpitem", "2.免费保修：");
                map2.put("helpcontent", "①保修期内非人为原因出现的机芯功能障碍问题的，可提供免费维修 。\n" +
                        "②石英表电池自购买之日起3个月内出现电池电量用尽情况的，可免费更换电池。");
                list.add(map2);
                map3 = new HashMap<String, String>();
                map3.put("helptop", "");
                map3.put("helpitem", "3.有偿服务：");
                map3.put("helpcontent", "①购买3个月后的更换电池。\n" +
                        "②手表因人为原因造成的不走时或外观上的损坏。\n" +
                        "③所有手表表带的更换、表链的维修。\n" +
                        "④超出保修时间范围的所有维修。\n" +
                        "⑤手表因使用问题造成损坏、外观变形优众网会提供有偿维修服务。\n" +
                        "⑥手表配件不全、保卡、发票丢失及保卡经过涂改优众网可提供有偿服务。");
                list.add(map3);
                map4 = new HashMap<String, String>();
                map4.put("helptop", "");
                map4.put("helpitem", "4.部分不属于保修范围的情况：");
                map4.put("helpcontent", "①因非专业维修人员或未经授权维修地点的维修不当而造成手表机芯和外观的损坏，如私自拆卸拼装等。\n" +
                        "②石英表的电池在保修期外的电量用尽；如手表秒针连跳或大跳以及新的手表收到就不走时等情况说明电池用尽需更换。\n" +
                        "③腕表的外观和外部装饰的正常磨损，不属于保修范围；例如：表面磨损及碰撞造成的磕痕；表带在使用中发生磨损以及老化断裂等。\n" +
                        "④手表因个人未按使用说明正确使用、调校及操作不当造成的机芯故障，如：计时操作不当造成的计时故障；因把头未归位、锁紧造成的表内进水。\n" +
                        "⑤将腕表长时间暴露在高温、潮湿环境中或超过设计防水深度使用造成手表进水及部件腐蚀的；如：洗澡、桑拿、把头未锁紧，导致湿气渗入表内；防水100米及以下表款不建议游泳及潜水使用，防水性能由密封圈的状态决定，建议每年检测防水。\n" +
                        "⑥由于自然灾害等非人为不可抗力因素所造成的损坏和丢失。");
                list.add(map4);
                Map<String, String> map5 = new HashMap<String, String>();
                map5.put("helptop", "");
                map5.put("helpitem", "5.手表售后保修服务注意事项：");
                map5.put("helpcontent", "①特殊品牌的手表无质量问题不予以退换货。\n" +
                        "②请妥善保存购表凭证，保修卡等文件，如有缺失将无法享受退换货及售后服务。另请勿自行打开手表后盖，以免影响手表售后服务，如果保修凭证被涂抹或删改，本公司有拒绝提供保修服务的权利。\n" +
                        "③根据包装内的产品使用维护说明，保修期并不包括任何由于表带、表外观的正常磨损、碰撞等情况造成的维修。电池保修3个月。\n" +
                        "④手表在温度极高和潮湿环境中，如洗澡、桑拿，都容易导致湿气渗入表内甚至进液的情况发生，另由于个人原因的不当操作都不属于产品保修范围内。\n" +
                        "⑤如果在非授权的维修点对产品进行开启、改装而造成的产品失效均不在本保修范围内。\n" +
                        "⑥返修处理周期：正常维修处理周期为自接收到问题商品之日起，30个工作日内为您处理完成。若需返到国外进行维修保养，将延长至90天，此情况下的维修我们会提前与您联系并说明情况。\n" +
                        "⑦元旦、春节、十一等国家法定节假日，因部分品牌生产厂家的售后服务中心推迟提供服务，返修时间也相应延长，敬请您谅解。\n" +
                        "⑧手表维修所需的费用，将根据实际维修原因以及损坏情况而进行正常合理的收费服务。\n" +
                        "⑨因个人原因损坏商品而发生的付费维修，应由顾客承担相应的运费。");
                list.add(map5);
                map = new HashMap<String, String>();
                map.put("helptop", "");
                map.put("helpitem", "6.办理退换货注意事项：");
                map.put("helpcontent", "①特殊贵重商品不适用以下条款，仅能提供保修服务。\n" +
                        "②请您务必在收到商品时验货。如您验收商品时发现商品包装破损、商品短缺或错误、商品存在表面质量问题等，请您现场向物流人员指出后拒收整个包裹； 对于有塑封包装或开箱即损贴纸的商品，如您已打开塑封包装或撕开开箱即损贴纸则不可拒收，但商品短缺或错误、商品存在表面质量问题的除外。\n" +
                        "③如您验收商品后确认商品的名称、数量、价格等信息无误，商品包装完好、商品没有划痕、破损等表面质量问题，请在物流单正面客户签收处签字确认。您或您委托的收货人的签字表示您已确认上述内容无误，优众网有权不接受以此为由的退换货。\n" +
                        "④签收商品七日内以快递公司的送货单上的收货日期为准，如果商品出现质量问题，请与优众网客服中心400-000-0000.联系进行退换货服务。特别提示您，手表类商品退款前需返回原厂检测，确认无误后继续为您办理退换货的服务。检测周期约60天。 退换货时，请您务必将商品的外包装、内带附件、保修卡、说明书等随同商品一起退回。\n" +
                        "⑤根据国家三包规定，钟表售出七日内，若出现停走，周日历不跳等性能故障非使用问题，在外观无损伤情况下，可给您调换。如外观有损伤，可调换机芯。钟表售出十五日内，如出现以上性能故障 ，可给您免费调换机芯。");
                list.add(map);
                break;
            // Authenticity guarantee. Only its first section carries a non-empty "helptop"
            // lead-in; the second sets it to "".
            case 5:
                map.put("helptop", "优众网郑重承若,优众网所售商品均为全球买手模式直接采购，100%正品保障，支持专柜验货。以下方法可以帮助您进行鉴别：");
                map.put("helpitem", "1.品质保证：");
                map.put("helpcontent", "正品行货与假冒伪劣在原材料,材质,做工等各个方面都有明显差别。正品精挑细选的用料，一丝不苟到每一个细节，是任何“高明”的仿冒者都无法复制产品质量。");
                list.add(map);
                map = new HashMap<String, String>();
                map.put("helptop", "");
                map.put("helpitem", "2.专柜鉴定：");
                map.put("helpcontent", "如果上述各个环节的检验，仍不能消除您对产品的真伪的疑惑，建议你可以携带产品，到品牌专柜进行鉴定认证。您可以向富有经验的专柜销售人员进行咨询，或者与专柜内的相关产品进行区别对比。同样，您可以求助国家权威工商部门获得官方认定。");
                list.add(map);
                break;
            // Packaging note: a single section whose text sits entirely in "helptop", with empty
            // heading and body.
            case 6:
                map.put("helptop", "优众网所售商品均为全球买手模式直接采购，货品将由优众独家尊贵级礼盒包装，故所有货品均不提供品牌原装手提袋或者包装袋。");
                map.put("helpitem", "");
                map.put("helpcontent", "");
                list.add(map);
                break;
            // An unknown topic number adds nothing, so the screen shows the header title above an
            // empty list.
            default:
                break;
        }

        // A new list is built on every call, so callers may keep or change it without affecting
        // later calls.
        return list;
    }

}
